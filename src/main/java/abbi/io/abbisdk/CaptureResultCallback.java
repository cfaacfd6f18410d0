/*
 * Relays the result of posting capture data: logs an error or debug line, then passes the error
 * object or the response JSON to the listener unchanged, with headers dropped.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

public class CaptureResultCallback implements ResultCallback
{
	public final JsonResultListener listener;

	public CaptureResultCallback( PromotionRepository repository, JsonResultListener listener )
	{
		this.listener = listener;
	}

	@Override
	public void onFailure( JSONObject data, Error exception )
	{
		SdkLogger.error( "sendCaptureResult FAILED" );

		listener.onError( exception );
	}

	@Override
	public void onSuccess( JSONObject data, Map< String, String > headers )
	{
		SdkLogger.debug( "sendCaptureResult Success" );

		listener.onSuccess( data );
	}
}
