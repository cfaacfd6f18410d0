/*
 * Fetches promotions, segmentations, campaign labels and languages through the event manager's
 * HTTP client and parses the JSON answers into model objects. Each fetch builds a URL from the API
 * or content base URL, replaces the matching cached collection, and sends via
 * sendAuthenticatedRequest with a callback that, on success, calls the static apply and extract
 * helpers here and passes the result to a listener. The three collections are shared state that
 * the parse methods append to. Other methods post capture data and login credentials and upload
 * files or bytes.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionRepository
{
	/**
	 * Appended to by parseCampaigns, with a null entry where createPromotion failed.
	 * fetchPromotions, fetchElements and fetchGoals each swap in a new empty list, so a holder of
	 * the old list keeps its old contents.
	 */
	public ArrayList< WMPromotionObject > promotions = new ArrayList< WMPromotionObject >();

	/**
	 * Appended to by parseLabels; fetchCampaignLabels swaps in a new empty list first.
	 */
	public ArrayList< CampaignLabel > labels = new ArrayList< CampaignLabel >();

	/**
	 * Language name to URL, filled by parseLanguages; fetchLanguages swaps in a new empty map
	 * first.
	 */
	public HashMap< String, String > languages = new HashMap< String, String >();

	/**
	 * These static accessors and apply/extract wrappers are how the callback classes reach the
	 * state and parsers of the instance they were built with.
	 */
	public static ArrayList< WMPromotionObject > getPromotions( PromotionRepository instance )
	{
		return instance.promotions;
	}

	public static void applyCampaigns( PromotionRepository instance, JSONObject response )
	{
		instance.parseCampaigns( response );
	}

	public static ArrayList< CampaignLabel > getLabels( PromotionRepository instance )
	{
		return instance.labels;
	}

	public static void applyLabels( PromotionRepository instance, JSONObject response )
	{
		instance.parseLabels( response );
	}

	public static HashMap< String, String > getLanguages( PromotionRepository instance )
	{
		return instance.languages;
	}

	public static void applyLanguages( PromotionRepository instance, JSONObject response )
	{
		instance.parseLanguages( response );
	}

	public static List< Campaign > extractElements( PromotionRepository instance, JSONObject response )
	{
		return instance.parseElements( response );
	}

	public static List< LabelTriple > extractViews( PromotionRepository instance, JSONObject response )
	{
		return instance.parseViews( response );
	}

	/**
	 * Builds a promotion model from one campaign object. Its content field holds JSON as a string,
	 * which is parsed (an empty object is used if that gives null) and merged with the outer
	 * metadata; labels, context and revision id are then copied from the outer object. Returns
	 * null if the merge gives null or anything throws, logging instead of rethrowing.
	 */
	public static WMPromotionObject createPromotion( JSONObject response )
	{
		WMPromotionObject result = null;

		try
		{
			JSONObject content = JsonParser.parse( response.optString( "content" ) );
			JSONObject promotionData = PromotionManager2.mergePromotionMeta( response, ( content != null ? content : new JSONObject() ) );
			if( promotionData != null )
			{
				// In org.json, put with a null value removes the key, so absent labels or context
				// leave no key rather than a null entry.
				promotionData.put( "campaign_labels", response.optJSONArray( "campaign_labels" ) );
				promotionData.put( "context", response.optJSONObject( "context" ) );
				promotionData.put( "campaign_revision_id", response.optString( "revision_id" ) );
			}

			result = ( promotionData != null ? WMPromotionObject.promotionWithData( promotionData ) : null );
		}
		catch( Exception e )
		{
			SdkLogger.error( "failed to create WMPromotionObject " + e.getMessage() );
		}

		return result;
	}

	/**
	 * GETs the whoAmI endpoint with an empty body, with the API key both in the path and as the
	 * auth query value.
	 */
	public void fetchWhoAmI( final WhoAmIListener listener, String apiKey )
	{
		String url = EventManager.getInstance().getHttpClient().getApiBaseUrl() + "private/whoAmI/" + apiKey + "?auth=" + apiKey;

		EventManager.getInstance().getHttpClient().get( new JSONObject(), url, false, new WhoAmICallback( this, listener ) );
	}

	/**
	 * Silently skips a null URL or file; otherwise the client's log upload sends the file with
	 * index and user id.
	 */
	public void uploadFile( final String url, File file, final String index, final String userId )
	{
		if( url != null && file != null )
		{
			EventManager.getInstance().getHttpClient().sendLogs( url, file, index, userId );
		}
	}

	/**
	 * Asks for the app's segmentations in the element and view categories; a null API key leaves
	 * an empty path segment. The key goes only into the URL, since null is passed for the body's
	 * key field.
	 */
	public void fetchElements( final String apiKey, final String uid, final ElementsListener listener )
	{
		final String url = EventManager.getInstance().getHttpClient().getApiBaseUrl() + "private/apps/" + ( apiKey == null ? "" : apiKey ) + "/segmentations?qsrc=sdk&categories=[\"element\",\"view\"]";
		final ElementsCallback callback = new ElementsCallback( this, listener );

		promotions = new ArrayList< WMPromotionObject >();

		sendAuthenticatedRequest( url, null, uid, callback );
	}

	/**
	 * Same request shape as fetchElements for the goal category, except appId is concatenated as
	 * is, so null becomes the text null.
	 */
	public void fetchGoals( final String appId, final String uid, final GoalsListener listener )
	{
		final String url = EventManager.getInstance().getHttpClient().getApiBaseUrl() + "private/apps/" + appId + "/segmentations?qsrc=sdk&categories=[\"goal\"]";
		final RepositoryGoalsCallback callback = new RepositoryGoalsCallback( this, listener );

		promotions = new ArrayList< WMPromotionObject >();

		sendAuthenticatedRequest( url, null, uid, callback );
	}

	/**
	 * Label requests go to the content base URL and carry the API key in the body, unlike the
	 * segmentation fetches.
	 */
	public void fetchCampaignLabels( final String apiKey, final String uid, final CampaignLabelsListener listener )
	{
		final String url = EventManager.getInstance().getHttpClient().getContentBaseUrl() + "protected/campaignlabels";
		final CampaignLabelsCallback callback = new CampaignLabelsCallback( this, listener );

		labels = new ArrayList< CampaignLabel >();

		sendAuthenticatedRequest( url, apiKey, uid, callback );
	}

	public void fetchLanguages( final String apiKey, final String uid, final LanguagesListener listener )
	{
		final String url = EventManager.getInstance().getHttpClient().getContentBaseUrl() + "protected/languages";
		final LanguagesCallback callback = new LanguagesCallback( this, listener );

		languages = new HashMap< String, String >();

		sendAuthenticatedRequest( url, apiKey, uid, callback );
	}

	/**
	 * Starts from the user data JSON and adds the uid as auth, qsrc=sdk and, only for a non-null
	 * apiKey, the key field, then GETs the URL with that body. A null user data JSON still sends
	 * the request with a null body; a failed put is logged and the request goes out with the
	 * fields added so far.
	 */
	public final void sendAuthenticatedRequest( String url, String apiKey, String uid, ResultCallback callback )
	{
		JSONObject body = UserData.getInstance().toJson();
		if( body != null )
		{
			try
			{
				body.put( "auth", uid );
				body.put( "qsrc", "sdk" );
				if( apiKey != null )
				{
					body.put( "x-abbi-key", apiKey );
				}
			}
			catch( Exception e )
			{
				SdkLogger.error( e.toString() );
			}
		}

		EventManager.getInstance().getHttpClient().get( body, url, false, callback );
	}

	/**
	 * Requests all promotions, or just one when promotionId is non-null; for example id 42 makes
	 * the path end in protected/promotions/42.
	 */
	public void fetchPromotions( final String promotionId, final String apiKey, final String uid, final PromotionsListener listener )
	{
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append( EventManager.getInstance().getHttpClient().getContentBaseUrl() );
		urlBuilder.append( "protected/promotions" );

		if( promotionId != null )
		{
			urlBuilder.append( "/" );
			urlBuilder.append( promotionId );
		}

		String url = urlBuilder.toString();
		RepositoryPromotionsCallback callback = new RepositoryPromotionsCallback( this, listener );

		promotions = new ArrayList< WMPromotionObject >();

		sendAuthenticatedRequest( url, apiKey, uid, callback );
	}

	public void postCaptureResult( final String fullPath, final JSONObject body, final JsonResultListener listener )
	{
		// String.replace changes every occurrence, so a/segmentations/7 becomes a/promotions/7.
		String url = fullPath.replace( "segmentations", "promotions" );
		SegmentationCaptureCallback callback = new SegmentationCaptureCallback( this, listener );

		EventManager.getInstance().getHttpClient().sendJsonRequest( body, url, callback );
	}

	/**
	 * Skips a null URL or byte array; otherwise the bytes are encoded to text by
	 * JsonParser.encodeBytes and uploaded with index, path and timestamp.
	 */
	public void uploadBytes( final String url, byte[] bytes, final String index, final String path, final String timestamp )
	{
		if( url != null && bytes != null )
		{
			EventManager.getInstance().getHttpClient().uploadData( url, JsonParser.encodeBytes( bytes ), index, path, timestamp );
		}
	}

	/**
	 * Reads data[0].campaignLabels[0] as an object keyed by label name and appends one
	 * CampaignLabel per key with that key's object; later array elements are ignored. A null
	 * response is only logged; any exception, such as from an empty data array, is logged and ends
	 * parsing with labels already added kept.
	 */
	public final void parseLabels( JSONObject response )
	{
		try
		{
			if( response != null )
			{
				SdkLogger.debug( "==========getAllLabels Success." );

				JSONArray dataArr = response.optJSONArray( "data" );
				if( dataArr != null )
				{
					JSONArray content = dataArr.getJSONObject( 0 ).optJSONArray( "campaignLabels" );
					if( content.length() > 0 )
					{
						JSONObject labelsObject = content.getJSONObject( 0 );
						if( labelsObject != null )
						{
							Iterator< String > iterator = labelsObject.keys();
							while( iterator.hasNext() )
							{
								String key = iterator.next();
								labels.add( new CampaignLabel( key, labelsObject.optJSONObject( key ) ) );
							}
						}
					}
				}
			}
			else
			{
				SdkLogger.error( "content promotion of id %s returned empty." );
			}
		}
		catch( Exception e )
		{
			SdkLogger.error( "===ERR getAllCampaigns " + e.getLocalizedMessage() );
		}
	}

	public void loginPowerMode( final JSONObject body, final JsonResultListener listener, String powerLoginURL )
	{
		String url = EventManager.getInstance().getHttpClient().getApiBaseUrl() + "auth";
		// A non-null powerLoginURL replaces the whole URL, not just the path.
		if( powerLoginURL != null )
		{
			url = powerLoginURL;
		}

		// Sent as a POST on the raw path: a GET there carries no body, so the credentials would
		// never reach the server (the raw path hides the password only when writing a body).
		EventManager.getInstance().getHttpClient().postTo( body, url, true, new PowerModeLoginCallback( this, listener ) );
	}

	/**
	 * Sends the capture body to the given URL as is; CaptureResultCallback passes the listener the
	 * response JSON or the error unchanged.
	 */
	public void sendCaptureData( final String url, final JSONObject body, final JsonResultListener listener )
	{
		// The capture is saved with a post, in the request body.
		EventManager.getInstance().getHttpClient().postTo( body, url, false, new CaptureResultCallback( this, listener ) );
	}

	/**
	 * Maps each entry's name to its url, missing fields becoming empty strings; a repeated name
	 * keeps the last url. An entry that is not an object throws on the cast, which is caught and
	 * ends the loop with earlier entries kept.
	 */
	public final void parseLanguages( JSONObject response )
	{
		try
		{
			if( response != null )
			{
				SdkLogger.debug( "==========GetAllLanguages Success." );

				JSONArray content = response.optJSONArray( "languages" );

				if( content != null )
				{
					for( int ii = 0; ii < content.length(); ii++ )
					{
						JSONObject langObj = (JSONObject)content.get( ii );

						if( langObj != null )
						{
							languages.put( langObj.optString( "name" ), langObj.optString( "url" ) );
						}
					}
				}
			}
			else
			{
				SdkLogger.error( "languages returned empty." );
			}
		}
		catch( Exception e )
		{
			SdkLogger.error( "===ERR getAllLanguages " + e.getLocalizedMessage() );
		}
	}

	/**
	 * Sends the body as JSON to fullPath unchanged, unlike postCaptureResult, which rewrites the
	 * path.
	 */
	public void sendReCaptureResult( final String fullPath, final JSONObject body, final JsonResultListener listener )
	{
		EventManager.getInstance().getHttpClient().sendJsonRequest( body, fullPath, new ReCaptureResultCallback( this, listener ) );
	}

	/**
	 * Uses data[0].promotions as the promotion list, or the data array itself when data[0] has no
	 * promotions array. Each item goes through createPromotion and is appended, null included. The
	 * power-user-mode broadcast follows the loop, so an exception, such as from a missing or empty
	 * data array, is logged and skips it.
	 */
	public final void parseCampaigns( JSONObject response )
	{
		try
		{
			if( response != null )
			{
				SdkLogger.debug( "==========getAllCampaigns Success." );

				JSONArray dataArr = response.optJSONArray( "data" );

				JSONObject mainObj = dataArr.getJSONObject( 0 );

				JSONArray content = mainObj.optJSONArray( "promotions" );

				if( content == null )
				{
					content = response.optJSONArray( "data" );
				}

				for( int ii = 0; ii < content.length(); ii++ )
				{
					JSONObject data = content.getJSONObject( ii );

					WMPromotionObject promotion = createPromotion( data );

					promotions.add( promotion );
				}

				BroadcastRegistry.getInstance().broadcast( "walkme.sdk.START_POWER_USER_MODE", null );
			}
			else
			{
				SdkLogger.error( "content promotion of id %s returned empty." );
			}
		}
		catch( Exception e )
		{
			SdkLogger.error( "===ERR getAllCampaigns " + e.getLocalizedMessage() );
		}
	}

	/**
	 * Returns one Campaign per key of data[0].elements in key iteration order; a value that is not
	 * an object reaches the constructor as null. Missing data or elements gives an empty list, and
	 * an exception mid-loop returns what was built so far.
	 */
	public final List< Campaign > parseElements( JSONObject response )
	{
		List< Campaign > resultList = new ArrayList< Campaign >();

		try
		{
			JSONArray dataArr = response.optJSONArray( "data" );
			JSONObject segmentation = dataArr.optJSONObject( 0 );

			JSONObject screensObject = segmentation.optJSONObject( "elements" );
			if( screensObject != null )
			{
				Iterator< String > iterator = screensObject.keys();

				while( iterator.hasNext() )
				{
					String key = iterator.next();
					JSONObject o = screensObject.optJSONObject( key );

					Campaign elementToAdd;

					elementToAdd = new Campaign( o );

					resultList.add( elementToAdd );

				}
			}

		}
		catch( Exception e )
		{
			SdkLogger.error( e.toString() );
		}

		return resultList;
	}

	/**
	 * Builds one GoalData per item of data[0].goals. enabled is read as text, so a JSON true,
	 * which optString turns into the string true, or any letter case of that word sets it;
	 * anything else, missing included, gives false.
	 */
	public List< GoalData > parseGoals( JSONObject response )
	{
		List< GoalData > resultList = new ArrayList< GoalData >();

		try
		{
			JSONArray dataArr = response.optJSONArray( "data" );

			JSONObject segmentation = dataArr.optJSONObject( 0 );

			JSONArray screensObject = segmentation.optJSONArray( "goals" );

			if( screensObject == null || screensObject.length() == 0 )
			{
				return resultList;
			}

			for( int ii = 0; ii < screensObject.length(); ii++ )
			{
				GoalData goal = new GoalData();

				goal.setId( screensObject.optJSONObject( ii ).optString( "id" ) );
				goal.setName( screensObject.optJSONObject( ii ).optString( "name" ) );
				goal.setType( screensObject.optJSONObject( ii ).optString( "type" ) );
				goal.setEnabled( Boolean.parseBoolean( screensObject.optJSONObject( ii ).optString( "enabled" ) ) );

				resultList.add( goal );
			}

		}
		catch( Exception e )
		{
			SdkLogger.error( "Can't add screensObject object from JSON - " + e.getMessage() );
		}

		return resultList;
	}

	/**
	 * Maps each item of data[0].views to a LabelTriple: id as label, name as value, data as hint.
	 * optString turns a nested data object into its JSON text; missing parts give an empty list.
	 */
	public final List< LabelTriple > parseViews( JSONObject response )
	{
		List< LabelTriple > resultList = new ArrayList< LabelTriple >();

		try
		{
			JSONArray dataArr = response.optJSONArray( "data" );
			JSONObject segmentation = dataArr.optJSONObject( 0 );
			JSONArray screensObject = segmentation.optJSONArray( "views" );

			if( screensObject == null || screensObject.length() == 0 )
			{
				return resultList;
			}

			for( int ii = 0; ii < screensObject.length(); ii++ )
			{
				LabelTriple curItem = new LabelTriple();
				curItem.setLabel( screensObject.optJSONObject( ii ).optString( "id" ) );
				curItem.setValue( screensObject.optJSONObject( ii ).optString( "name" ) );
				curItem.setHint( screensObject.optJSONObject( ii ).optString( "data" ) );

				resultList.add( curItem );
			}
		}
		catch( Exception e )
		{
			SdkLogger.error( "Can't add screensObject object from JSON - " + e.getMessage() );
		}

		return resultList;
	}
}
