/*
 * Callback for a request outcome: the JSON body and response headers on success, or the body and
 * an Error on failure.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

public interface ResultCallback {
    void onSuccess(JSONObject response, Map<String, String> headers);
    void onFailure(JSONObject response, Error error);
}
