/*
 * Handles the "apps" request made by checkSdkEnabled. A success response is always forwarded,
 * after two known "err" values are logged. A failure that carries a "locations" object saves those
 * server locations, points ApiClient at them and sends the check again, while any other failure
 * goes straight to the caller.
 */
package abbi.io.abbisdk;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * Handles the response of the SDK-enabled check; on failure, updates the server locations and retries
 */
public class SdkEnabledCallback implements ResultCallback {

  public final EventManager manager;
  public final ResultCallback callback;

  public SdkEnabledCallback(final EventManager manager, final ResultCallback callback) {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void onSuccess(final JSONObject response, Map headers) {
    SdkLogger.debug("getIsSDKEnabled Success");

    // optString returns an empty string when "err" is missing, so nothing is logged and the
    // response is still passed on.
    String errId = response.optString("err");
    if( errId != null){
      if(errId.equals("200814")){
        Log.e(ABBI.class.getName(), "GUIDE_SDK | Error | Wrong platform - Pleas make sure you have created an iOS app on console");
        SdkLogger.error("GUIDE_SDK | Error | Wrong platform - Pleas make sure you have created an iOS app on console");
      }else if(errId.equals("090218")){
        Log.e(ABBI.class.getName(), "GUIDE_SDK | Error | Application key not found");
        SdkLogger.error("GUIDE_SDK | Error | Application key not found");
      }
    }

    this.callback.onSuccess(response, headers);
  }

  @Override public void onFailure(JSONObject response, Error error) {
    SdkLogger.error("getIsSDKEnabled FAILED");
    try {

      // With no response, or a response without "locations", the caller is told of the failure.
      if (response == null) {
        callback.onFailure(response, error);
      } else if (response.optJSONObject("locations") != null) {
        JSONObject locations = response.optJSONObject("locations");

        //update locations
        if (locations != null) {
          // Saved under the same key that checkSdkEnabled reads before each request, so the new
          // servers also apply to later checks.
          PromoStorage.getInstance()
                  .putValue("APP_URL_REDIRECT_GDPR", "env", locations.toString());
          ApiClient.updateServers(locations);
        }

        // The same callback is passed along, so the caller hears only the result of the repeated
        // check.
        manager.checkSdkEnabled(callback);
      } else {
        callback.onFailure(response, error);
      }
    } catch (Exception e) {
      SdkLogger.error("getIsSDKEnabled FAILED " + e.getLocalizedMessage());
    }
  }

}
