/*
 * Wraps the callback given to fetchLanguageMap, logging whether the translations request failed or
 * succeeded, then passing the same response, error or headers on unchanged.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Logs the result of a request and passes it on to the callback
 */
public class AppLanguagesCallback implements ResultCallback {
  public final ResultCallback callback;

  public AppLanguagesCallback(EventManager manager, ResultCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onFailure(JSONObject response, Error error) {
    SdkLogger.error("getAppLanguages FAILED Event-manager");
    // The wrapped callback must be non-null, since it is called without a check.
    this.callback.onFailure(response, error);
  }

  @Override
  public void onSuccess(JSONObject json, Map headers) {
    SdkLogger.info("getAppLanguages Success Event-manager");
    this.callback.onSuccess(json, headers);
  }
}
