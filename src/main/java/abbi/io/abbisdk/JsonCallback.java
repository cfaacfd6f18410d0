/*
 * Receives a JSON result object and a separate completion notice.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public interface JsonCallback {
    void onResult(final JSONObject result);

    void onComplete();
}
