package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Logs the result of fetching the promotions and passes it on to the callback
 */
public class PromotionsCallback implements ResultCallback {
  /**
   * Must not be null, since both results are forwarded to it without a check.
   */
  public final ResultCallback callback;

  public PromotionsCallback(EventManager manager, ResultCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onFailure(final JSONObject response, final Error error) {
    SdkLogger.error("getPromotions FAILED Event-manager");
    this.callback.onFailure(response, error);
  }

  @Override
  public void onSuccess(JSONObject json, Map headers) {
    SdkLogger.info("getPromotions Success Event-manager");
    this.callback.onSuccess(json, headers);
  }
}
