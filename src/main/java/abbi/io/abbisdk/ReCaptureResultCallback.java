/*
 * Relays a re-capture response, except that a success whose JSON has status 101 is reported as an
 * error with message 101.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

public class ReCaptureResultCallback implements ResultCallback
{
	public final JsonResultListener listener;

	public ReCaptureResultCallback( PromotionRepository repository, JsonResultListener listener )
	{

		this.listener = listener;
	}

	@Override
	public void onFailure( JSONObject data, Error exception )
	{
		SdkLogger.error( "sendReCaptureResult FAILED" );

		listener.onError( exception );
	}

	@Override
	public void onSuccess( JSONObject data, Map< String, String > headers )
	{
		SdkLogger.debug( "sendReCaptureResult Success" );
		// optInt gives 0 for a missing or non-numeric status, so such responses, like a null body,
		// count as success.
		if( data != null && data.optInt( "status" ) == 101 )
		{
			listener.onError( new Error( "101" ) );
		}
		else
		{
			listener.onSuccess( data );
		}
	}
}
