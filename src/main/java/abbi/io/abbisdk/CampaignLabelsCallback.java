/*
 * On success, parses the response into the repository's label list and passes that same list to
 * the listener; on failure, signals the listener without the error object.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

public class CampaignLabelsCallback implements ResultCallback
{
	public final PromotionRepository repository;
	public final CampaignLabelsListener listener;

	public CampaignLabelsCallback( PromotionRepository repository, CampaignLabelsListener listener )
	{
		this.repository = repository;
		this.listener = listener;
	}

	@Override
	public void onFailure( JSONObject data, Error exception )
	{
		listener.onError();
	}

	@Override
	public void onSuccess( JSONObject data, Map< String, String > headers )
	{
		SdkLogger.debug( "getLabels httpCallCompletedWithOk" );

		// Parsing appends to the list that fetchCampaignLabels replaced with an empty one before
		// sending.
		PromotionRepository.applyLabels( repository, data );

		listener.onSuccess( PromotionRepository.getLabels( repository ) );
	}
}
