/*
 * Turns a failed power-mode login into an Error built from the response's data.msg, and passes
 * success data through unchanged.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

public class PowerModeLoginCallback implements ResultCallback
{
	public final JsonResultListener listener;
	public PowerModeLoginCallback( PromotionRepository repository, JsonResultListener listener )
	{
		this.listener = listener;
	}

	@Override
	public void onFailure( JSONObject response, Error exception )
	{
		SdkLogger.error( "getPowerModeLogin FAILED" );
		// A null response gives an empty message. Otherwise the retry hint survives only when data
		// is absent, as the chained call then throws and is ignored; a data object without msg
		// gives an empty string.
		String code = "";

		if( response != null )
		{
			code = "connection failed please try again";
			try
			{
				code = response.optJSONObject( "data" ).optString( "msg" );
			}
			catch( Exception e )
			{
				// do nothing
			}
		}

		listener.onError( new Error( code ) );
	}

	@Override
	public void onSuccess( JSONObject data, Map< String, String > headers )
	{
		SdkLogger.debug( "getPowerModeLogin Success" );

		listener.onSuccess( data );
	}
}
