/*
 * Turns a fetchCampaign response into the promotion itself. The Base64 "content" field is decoded
 * as UTF-8 JSON, and a few fields from the outer response are copied onto it before the caller's
 * callback receives it. Any decoding or parsing error is reported as a failure that carries the
 * raw response.
 */
package abbi.io.abbisdk;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONObject;

/**
 * Decodes the Base64 content of a fetched promotion and passes it on to the callback
 */
public class PromotionContentCallback implements ResultCallback {
  public final ResultCallback callback;

  public PromotionContentCallback(EventManager manager, ResultCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onFailure(final JSONObject response, final Error error) {
    SdkLogger.error("getPromotions FAILED");
    this.callback.onFailure(response, error);
  }

  @Override
  public void onSuccess(JSONObject json, Map headers) {
    SdkLogger.debug("getPromotions Success");
    try {
      final String content = json.optString("content");
      if (content != null) {
        // A missing "content" gives an empty string, which decodes to no JSON object, so the catch
        // below reports the failure.
        final byte[] data = Base64.decode(content.getBytes(Charset.defaultCharset()),
            Base64.DEFAULT);
        final String dataString = new String(data, "UTF-8");
        JSONObject newJson = new JSONObject(dataString);
        // The revision id becomes "-1" when the response lacks one.
        newJson.put("revision_id", json.optString("revision_id", "-1"));
        JSONObject stepsFilter = json.optJSONObject("steps_filter");
        if (stepsFilter != null) {
          newJson.put("steps_filter", stepsFilter);
        }

        final JSONObject start_point = json.optJSONObject("start_point");
        if (start_point != null) {
          newJson.put("start_point", start_point);
        }

        final JSONObject elements = json.optJSONObject("elements");
        if (elements != null) {
          newJson.put("elements", elements);
        }

        this.callback.onSuccess(newJson, headers);
      }
    } catch (Exception e) {
      SdkLogger.error(e.getMessage());
      // The error passed here is null, so the caller gets only the raw response.
      this.callback.onFailure(json, null);
    }
  }
}
