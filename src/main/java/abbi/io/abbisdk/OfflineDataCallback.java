/*
 * Handles the answer to the app data request made by fetchAppData. Success parses the response as
 * live data; failure falls back to the copy stored by completeStartup.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

public class OfflineDataCallback implements ResultCallback {

    public OfflineDataCallback(){

    }

    @Override
    public void onFailure(JSONObject response, Error error) {
        // A failure with the message "thread interrupted" is treated as a stop, so nothing is
        // loaded.
        if (error != null && "thread interrupted".equals(error.getMessage())) {
            SdkLogger.debug("Stop was called");
            return;
        }
        SdkLogger.error("Offline mode, loading app data from file");
        // The stored copy is loaded only when no response came; a failure that carries a response
        // is only logged.
        if (response == null) {
            SdkCore.loadOfflineFallback();
        }
    }

    @Override
    public void onSuccess(JSONObject response, Map responseHeaders) {
        SdkCore.processInitData(response, responseHeaders, false);
    }


}
