/*
 * Reduces the whoAmI result to a bare success or failure signal for the listener, discarding the
 * response JSON, headers and error object.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

public class WhoAmICallback implements ResultCallback
{
	public final WhoAmIListener listener;

	public WhoAmICallback( PromotionRepository repository, WhoAmIListener listener )
	{
		this.listener = listener;
	}

	@Override
	public void onFailure( JSONObject data, Error exception )
	{
		listener.onFailure();
	}

	@Override
	public void onSuccess( JSONObject data, Map< String, String > headers )
	{
		listener.onSuccess();
	}
}
