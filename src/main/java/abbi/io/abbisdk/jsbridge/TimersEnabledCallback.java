/*
 * Records in the bridge whether the page accepted enableTimers: only the exact string "true" sets
 * timersEnabled. A null result throws inside the try, and the catch sets the flag to false.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.SdkLogger;

import android.webkit.ValueCallback;

public class TimersEnabledCallback implements ValueCallback {
    public final WebViewJsBridge owner;

    public TimersEnabledCallback(WebViewJsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onReceiveValue(Object value) {
        handleTimersResult((String)value);
    }

    public void handleTimersResult(String val) {

        try {
            this.owner.timersEnabled = val.equals("true");
        } catch (Exception e) {
            SdkLogger.error(e.toString());
            this.owner.timersEnabled = false;
        }

    }
}
