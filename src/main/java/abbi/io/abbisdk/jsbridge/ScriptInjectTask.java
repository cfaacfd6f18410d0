/*
 * Injects the stored page scripts into the web view, running on the view's own thread through
 * View.post. The utilities and web scripts are required: if either is empty or the text "null",
 * nothing is injected. Those two go in first, utilities before web, then the optional app and
 * bridge scripts, each skipped when missing or when the view has since been collected.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.ViewUtils;
import abbi.io.abbisdk.SdkLogger;

import android.text.TextUtils;
import android.webkit.WebView;

public class ScriptInjectTask implements Runnable {

	public final WebViewJsBridge owner;
	public final String webScript;
	public final String utilsScript;
	public final String appScript;
	public final String bridgeScript;

	public ScriptInjectTask(WebViewJsBridge owner, String webScript, String utilsScript, String appScript, String bridgeScript) {

		this.owner = owner;
		this.webScript = webScript;
		this.utilsScript = utilsScript;
		this.appScript = appScript;
		this.bridgeScript = bridgeScript;
	}

	@Override
	public void run() {

		try {

			if (TextUtils.isEmpty(webScript) || webScript.equals("null") ||
					TextUtils.isEmpty(utilsScript) || utilsScript.equals("null")) {
				return;
			}

			if (owner.webViewRef == null || owner.webViewRef.get() == null) {
				return;
			}
			ViewUtils.injectScript((WebView) owner.webViewRef.get(), utilsScript);

			ViewUtils.injectScript((WebView) owner.webViewRef.get(), webScript);
			if (!TextUtils.isEmpty(appScript) && !appScript.equals("null") && owner.webViewRef.get() != null)
				ViewUtils.injectScript((WebView) owner.webViewRef.get(), appScript);
			if (!TextUtils.isEmpty(bridgeScript) && !bridgeScript.equals("null") && owner.webViewRef.get() != null)
				ViewUtils.injectScript((WebView) owner.webViewRef.get(), bridgeScript);

		} catch (Exception e) {


			// A failure is logged; scripts injected before it stay in the page.
			SdkLogger.error("failed to handle with function run " + e.getMessage());
		}

	}
}
