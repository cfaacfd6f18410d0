/*
 * Callbacks for a call-to-action's lifecycle: loaded, failed, result data and status updates.
 */
package abbi.io.abbisdk;

public interface CtaListener
{
	void onCtaLoaded( CtaSource ctaSource );
	void onCtaFailed( int code, Integer status, int errorCode );
	void onCtaResult( long ctaId, String cta, String data );
	void onCtaStatus( int ctaId, Integer status, int statusCode );
}
