/*
 * Completion callback for turning click capture on or off in the page. It ignores the JS result
 * and only logs the requested state, which it keeps in enabled.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.SdkLogger;

import android.webkit.ValueCallback;

public class CaptureClicksCallback implements ValueCallback{
    public final boolean enabled;

    public CaptureClicksCallback(WebViewJsBridge owner, boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onReceiveValue(Object value) {
		handleCaptureResult((String) value);
    }

	public void handleCaptureResult(String value) {

        try {
            SdkLogger.debug("captureClicks set to " + enabled);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }

    }
}
