/*
 * Bridges a promotions request to a PromotionsListener. On success, the response is applied to the
 * repository and the repository's own promotion list is delivered. On failure, only the error is
 * forwarded and the repository is left untouched.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Fills the repository's promotions from the response and then hands that same list to the
 * listener.
 */
public class RepositoryPromotionsCallback implements ResultCallback
{
	public final PromotionRepository repository;
	public final PromotionsListener listener;

	public RepositoryPromotionsCallback( PromotionRepository repository, PromotionsListener listener )
	{
		this.repository = repository;
		this.listener = listener;
	}

	@Override
	public void onFailure( JSONObject data, Error exception )
	{
		// Nothing is logged here, and data is ignored.
		listener.onError( exception );
	}

	@Override
	public void onSuccess( JSONObject data, Map< String, String > headers )
	{
		SdkLogger.debug( "getPromotions httpCallCompletedWithOk" );

		// This must run before getPromotions, because the listener receives the list that this
		// call fills.
		PromotionRepository.applyCampaigns( repository, data );

		listener.onSuccess( PromotionRepository.getPromotions( repository ) );
	}
}
