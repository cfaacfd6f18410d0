/*
 * Receives only whether the whoAmI request succeeded, with no data.
 */
package abbi.io.abbisdk;

public interface WhoAmIListener
{
	void onSuccess();

	void onFailure();
}
