/*
 * Prepares the attached web view on the main thread, turning on JavaScript, DOM storage and file
 * access and turning off built-in zoom controls, then starts the bridge-load polling. Settings
 * come first so the first poll runs with JavaScript enabled. If the view is gone or a step throws,
 * polling is not started.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.SdkLogger;

import android.webkit.WebView;

public class WebViewSetupTask implements Runnable {

	public final WebViewJsBridge owner;

	public WebViewSetupTask(WebViewJsBridge owner) {
		this.owner = owner;

	}

	@Override
	public void run() {

		try {

			if (owner.webViewRef == null || owner.webViewRef.get() == null) {
				return;
			}

			((WebView) owner.webViewRef.get()).getSettings().setJavaScriptEnabled(true);
			((WebView) owner.webViewRef.get()).getSettings().setDomStorageEnabled(true);
			((WebView) owner.webViewRef.get()).getSettings().setBuiltInZoomControls(false);
			((WebView) owner.webViewRef.get()).getSettings().setAllowFileAccess(true);
			((WebView) owner.webViewRef.get()).getSettings().setAppCacheEnabled(true);

			owner.scheduleBridgeCheck();

		} catch (Exception e) {

			SdkLogger.error("failed to setupWebView " + e.getMessage());
		}

	}
}
