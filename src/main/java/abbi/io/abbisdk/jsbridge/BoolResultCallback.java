/*
 * Converts the string result of a JS evaluation into a boolean and hands it to the wrapped
 * callback, so callers get a Boolean instead of raw text.
 */
package abbi.io.abbisdk.jsbridge;

import android.text.TextUtils;
import android.webkit.ValueCallback;

public class BoolResultCallback implements ValueCallback {
	public final ValueCallback callback;

	public BoolResultCallback(WebViewJsBridge owner, ValueCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceiveValue(Object res) {
		handleBoolResult((String)res);
	}

	public void handleBoolResult(String val) {

		// parseBoolean ignores case, so "true" and "TRUE" both give true; a null result, as when
		// no web view is attached, gives false.
		boolean value = (!TextUtils.isEmpty(val) ? Boolean.parseBoolean(val)
				: false);

		if(callback != null) {
			callback.onReceiveValue(value);
		}
	}


}
