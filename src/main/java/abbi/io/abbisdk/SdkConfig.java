/*
 * Holds process-wide SDK settings in static fields: API key and secret, debug and enabled flags,
 * session timeout and two listeners. The auth token is derived from the key and secret on first
 * request and cached until setCredentials or reset clears it. reset puts every field back to its
 * class-load value.
 */
package abbi.io.abbisdk;

import android.util.Base64;

public abstract class SdkConfig
{
	public static String apiKey;
	public static String apiSecret;
	public static String authToken;
	public static boolean debugMode;
	public static boolean enabled = true;
	public static long sessionTimeout = 30 * 60;
	public static ABBI.WMCampaignInfoListener campaignInfoListener;
	public static WMListeners.WMAnalyticsListener analyticsListener;

	static
	{
		apiKey = "-1";
		apiSecret = "-1";
	}

	/**
	 * Encodes key;secret as UTF-8 Base64 without line breaks and caches it; if encoding throws,
	 * the error is logged, null is returned and the next call tries again.
	 */
	public static String getAuthToken()
	{
		if( authToken == null )
		{
			try
			{
				final String ktk = getApiKey() + ";" + getApiSecret();
				authToken = Base64.encodeToString( ktk.getBytes( "UTF-8" ), Base64.NO_WRAP );
			}
			catch( Exception e )
			{
				SdkLogger.error( e.getMessage() );
			}
		}

		return authToken;
	}

	public static  void setSessionTimeout( long timeout )
	{
		sessionTimeout = timeout;
	}

	public static void setCampaignInfoListener( ABBI.WMCampaignInfoListener listener )
	{
		campaignInfoListener = listener;
	}

	public static void setAnalyticsListener( WMListeners.WMAnalyticsListener listener )
	{
		analyticsListener = listener;
	}

	/**
	 * Clearing the token makes the next getAuthToken rebuild it from this pair.
	 */
	public static void setCredentials( String apiKey, String apiSecret )
	{
		SdkConfig.apiKey = apiKey;
		SdkConfig.apiSecret = apiSecret;
		authToken = null; // invalidate
	}

	public static void setDebugMode( boolean debugMode )
	{
		SdkConfig.debugMode = debugMode;
	}

	public static String getApiKey()
	{
		return apiKey;
	}

	public static void setEnabled( boolean enabled )
	{
		SdkConfig.enabled = enabled;
	}

	public static String getApiSecret()
	{
		return apiSecret;
	}

	public static boolean isDebugMode()
	{
		return debugMode;
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static long getSessionTimeout()
	{
		return sessionTimeout;
	}

	/**
	 * Returns the listener stored by setAnalyticsListener.
	 */
	public static WMListeners.WMAnalyticsListener getEventListener()
	{
		return analyticsListener;
	}

	public static ABBI.WMCampaignInfoListener getCampaignInfoListener()
	{
		return campaignInfoListener;
	}

	public static void reset()
	{
		apiKey = "-1";
		apiSecret = "-1";
		authToken = null;
		debugMode = false;
		enabled = true;
		sessionTimeout = 30 * 60;
		campaignInfoListener = null;
		analyticsListener = null;
	}
}
