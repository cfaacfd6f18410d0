/*
 * On success, reads one segmentation response twice through the repository, once for element
 * campaigns and once for views, and gives both lists to the listener; on failure, forwards the
 * error.
 */
package abbi.io.abbisdk;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ElementsCallback implements ResultCallback
{
	public final PromotionRepository repository;
	public final ElementsListener listener;

	public ElementsCallback( PromotionRepository repository, ElementsListener listener )
	{
		this.repository = repository;
		this.listener = listener;
	}

	@Override
	public void onFailure( JSONObject data, Error exception )
	{
		SdkLogger.debug( "getPromotions httpCallCompletedWithOk" );

		listener.onError( exception );
	}

	@Override
	public void onSuccess( JSONObject data, Map< String, String > headers )
	{
		SdkLogger.debug( "getPromotions httpCallCompletedWithOk" );

		// Each parser returns a new list, possibly empty, never null.
		List< Campaign > elements = PromotionRepository.extractElements( repository, data );
		List< LabelTriple > labels = PromotionRepository.extractViews( repository, data );

		listener.onSuccess( elements, labels );
	}
}
