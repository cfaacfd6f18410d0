/*
 * Relays the result of a capture sent to the promotions path: logs, then passes the response JSON
 * on success, headers dropped, or the error object on failure, unchanged.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

public class SegmentationCaptureCallback implements ResultCallback
{
	public final JsonResultListener listener;

	public SegmentationCaptureCallback( PromotionRepository repository, JsonResultListener listener )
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
