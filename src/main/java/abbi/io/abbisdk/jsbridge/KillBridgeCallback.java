/*
 * Runs after the page bridge is told to unload. It logs the result, drops the web view reference
 * so later JS calls answer null at once, and notifies the bridge interface.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.SdkLogger;

import android.webkit.ValueCallback;

public class KillBridgeCallback implements ValueCallback {
    public final WebViewJsBridge owner;

    public KillBridgeCallback(WebViewJsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onReceiveValue(Object value) {
        handleKillResult((String)value);
    }


    public void handleKillResult(String value) {

        SdkLogger.debug("killBridge: " + value);
        this.owner.webViewRef = null;

        if(owner.bridgeInterface != null)
            owner.bridgeInterface.onBridgeUnloaded();
    }
}
