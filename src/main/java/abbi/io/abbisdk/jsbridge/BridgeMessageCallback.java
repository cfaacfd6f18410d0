/*
 * Receives messages the page sends over the web message channel, parses each as a JSON object and
 * forwards it to the bridge interface. It runs on the handler chosen when the channel was created.
 * Messages with no data are ignored, and unparsable ones are only logged.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.SdkLogger;

import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import org.json.JSONObject;

public class BridgeMessageCallback extends WebMessagePort.WebMessageCallback {
    public final WebViewJsBridge owner;

    public BridgeMessageCallback(WebViewJsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onMessage(WebMessagePort port, WebMessage message) {
        if(message.getData() != null) {
            try {
                JSONObject data = new JSONObject(message.getData());
                if(owner.bridgeInterface != null) {
                    owner.bridgeInterface.handleMessage(data);
                }
            } catch (Exception e) {
                SdkLogger.error(e.toString());
            }
        }
    }
}
