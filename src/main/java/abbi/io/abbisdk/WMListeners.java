/*
 * Namespace for the analytics callback registered through ABBI.setWMAnalyticsListener or
 * WMStartOptions.setAnalyticsListener.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public class WMListeners {

    public interface WMAnalyticsListener {
        void onSendAnalyticsEvent(String str, JSONObject jSONObject);
    }
}
