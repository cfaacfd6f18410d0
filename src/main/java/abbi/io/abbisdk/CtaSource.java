/*
 * Exposes the identifier and content string of a call-to-action.
 */
package abbi.io.abbisdk;

public interface CtaSource
{
	long getCtaId();
	String getCta();
}
