/*
 * Adapts a ResultCallback response for goals. On success, the repository parses the JSON into
 * GoalData and the listener gets that list. On failure, the listener gets the error.
 */
package abbi.io.abbisdk;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Parses goals from the response without storing them in the repository. The failure path logs the
 * same message as success.
 */
public class RepositoryGoalsCallback implements ResultCallback
{
	public final PromotionRepository repository;
	public final GoalsListener listener;

	public RepositoryGoalsCallback( PromotionRepository repository, GoalsListener listener )
	{
		this.repository = repository;
		this.listener = listener;
	}

	@Override
	public void onFailure( JSONObject data, Error exception )
	{
		SdkLogger.debug( "getPromotions httpCallCompletedWithOk" );

		// The error object is passed through unchanged, and data is not read on this path.
		listener.onError( exception );
	}

	@Override
	public void onSuccess( JSONObject data, Map< String, String > headers )
	{
		SdkLogger.debug( "getPromotions httpCallCompletedWithOk" );

		List< GoalData > elements = repository.parseGoals( data );

		listener.onSuccess( elements );
	}
}
