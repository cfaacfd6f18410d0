package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.WalkMeLogger;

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
            WalkMeLogger.debug("captureClicks set to " + enabled);
        } catch (Exception e) {
            WalkMeLogger.error(e.getMessage());
        }

    }
}
