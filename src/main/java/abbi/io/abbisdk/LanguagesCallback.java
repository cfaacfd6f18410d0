/*
 * On success, parses the languages response into the repository's name-to-URL map and passes that
 * same map to the listener; on failure, forwards the error.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

public class LanguagesCallback implements ResultCallback
{
	public final PromotionRepository repository;
	public final LanguagesListener   listener;

	public LanguagesCallback( PromotionRepository repository, LanguagesListener listener )
	{
		this.repository = repository;
		this.listener = listener;
	}

	@Override
	public void onFailure( JSONObject data, Error exception )
	{
		listener.onError( exception );
	}

	@Override
	public void onSuccess( JSONObject data, Map< String, String > headers )
	{
		SdkLogger.debug( "getLanguages httpCallCompletedWithOk" );

		// Entries go into the map fetchLanguages emptied before sending; a repeated name keeps its
		// last URL.
		PromotionRepository.applyLanguages( repository, data );

		listener.onSuccess( PromotionRepository.getLanguages( repository ) );
	}
}
