/*
 * Handles the page's description of the parent of the last captured element, for a step navigator.
 * A non-empty result becomes a descriptor and goes to onStepReady with a hasParent flag; an empty
 * or "null" result ends the walk with onFinish.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.ElementDescriptor;
import abbi.io.abbisdk.NavigatorStepListener;
import abbi.io.abbisdk.ViewGeometry;
import abbi.io.abbisdk.SdkLogger;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import org.json.JSONObject;

public class ParentElementCallback implements ValueCallback {
    public final WebViewJsBridge owner;
    public final NavigatorStepListener callback;

    public ParentElementCallback(WebViewJsBridge owner, NavigatorStepListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(Object value) {
        handleParentResult((String) value);
    }

	public void handleParentResult(String value) {

		try {

			if (!TextUtils.isEmpty(value) && !value.equals("null")) {

				ElementDescriptor desc = new ElementDescriptor(value, ViewGeometry.getViewLocation(owner.webViewRef));
				JSONObject valueObj = new JSONObject(value);

				// The same JSON text is parsed again to read hasParent, which counts as true when
				// the key is missing. Invalid JSON lands in the catch, and then neither listener
				// method is called.
				callback.onStepReady(desc, valueObj.optBoolean("hasParent",true));

			} else
				callback.onFinish();

		} catch (Exception e) {
			SdkLogger.error(e.getMessage());
		}

		SdkLogger.debug("elementDescriptionForTouch: " + value);
	}
}
