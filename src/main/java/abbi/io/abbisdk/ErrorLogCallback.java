/*
 * Ends a sendErrorLog request by only writing a success or failure line to the SDK log; the
 * response and error go nowhere else.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Logs the result of sending an error log
 */

public class ErrorLogCallback implements ResultCallback {

    public ErrorLogCallback(EventManager manager) {
    }

    @Override
    public void onFailure(final JSONObject response, final Error error) {
        SdkLogger.error("sendErrorLog FAILED");
    }

    @Override
    public void onSuccess(JSONObject json, Map headers) {
        SdkLogger.info("sendErrorLog Success");

    }
}
