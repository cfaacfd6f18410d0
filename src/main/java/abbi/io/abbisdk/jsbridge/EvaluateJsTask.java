/*
 * Builds and runs one JS call on the main thread for callJsFunction. A missing web view or any
 * exception reports null to the callback, so the caller still gets an answer.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.SdkLogger;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public class EvaluateJsTask implements Runnable {

	public final WebViewJsBridge owner;
	public final ValueCallback callback;
	public final String functionName;
	public final Object param;

	public EvaluateJsTask(WebViewJsBridge owner, ValueCallback callback,
						  String functionName, Object param) {

		this.owner = owner;
		this.callback = callback;
		this.functionName = functionName;
		this.param = param;

	}

	@Override
	public void run() {
		try {

			if (owner.webViewRef == null || owner.webViewRef.get() == null) {
				if (callback != null) {
					callback.onReceiveValue(null);
				}
				return;

			}

			// Example: function "findElement" with a JSONObject param gives "try{
			// findElement({...}); }catch(e){}", and a null param gives an empty argument list.
			// Errors thrown in the page are swallowed by the JS try.
			String paramString = (param != null ? param.toString() : "");
			String js = String
					.format("try{ %s(%s); }catch(e){}",
							functionName,
							paramString);

			((WebView) owner.webViewRef.get()).evaluateJavascript(js, new EvaluateJsCallback(this));//returning result after evaluate.

		} catch (Exception e) {
			SdkLogger.error(e.toString());

			if (callback != null) {
				callback.onReceiveValue(null);
			}
		}
	}
}
