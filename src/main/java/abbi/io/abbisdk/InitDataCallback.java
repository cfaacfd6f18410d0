/*
 * Carries the parsed config, the flag and the raw json from parseInitData through the users
 * request. It finishes startup the same way whether that request succeeds or fails, so a failed
 * request never blocks startup.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

public class InitDataCallback implements ResultCallback {
    public final AppConfig appData;
    /**
     * Holds the offlineMode flag that parseInitData passed in, forwarded unchanged to
     * finishStartup.
     */
    public final boolean forceRefresh;
    public final JSONObject initJson;

    public InitDataCallback(AppConfig appData, boolean forceRefresh, JSONObject initJson) {
        this.appData = appData;
        this.forceRefresh = forceRefresh;
        this.initJson = initJson;
    }

    @Override
    public void onFailure(JSONObject data, Error error) {
        SdkCore.finishStartup(appData, forceRefresh, initJson);
    }

    @Override
    public void onSuccess(JSONObject response, Map responseHeaders) {
        SdkCore.finishStartup(appData, forceRefresh, initJson);
    }


}
