/*
 * Handles the page's answer to a findElement lookup by key. A non-empty result is combined with
 * the web view's location into a descriptor, attached to the stored campaign and passed to the
 * listener. An empty or "null" result reports failure. Any exception is logged and the listener is
 * not called.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.Campaign;
import abbi.io.abbisdk.ElementDescriptor;
import abbi.io.abbisdk.ViewGeometry;
import abbi.io.abbisdk.SdkLogger;

import android.text.TextUtils;
import android.webkit.ValueCallback;

public class FindElementCallback implements ValueCallback {
    public final WebViewJsBridge owner;
    public final Campaign element;
	public final ElementResultListener resultListener;

	public FindElementCallback(WebViewJsBridge owner, Campaign element, ElementResultListener resultListener) {
		this.owner = owner;
		this.element = element;
		this.resultListener = resultListener;

	}

	@Override
	public void onReceiveValue(Object value) {
		handleFoundElement((String) value);

	}

	public void handleFoundElement(String value) {
		//called with the element description found by the bridge, or nothing if none was found

        try {
            if (!TextUtils.isEmpty(value) && !value.equals("null")) {

				ElementDescriptor desc = new ElementDescriptor(value, ViewGeometry.getViewLocation(owner.webViewRef));

				// The campaign passed to findElementByKey is changed in place, and it is the
				// object handed to onElement.
				Campaign resultObj = owner.applyElementDetails(element, desc);

				this.resultListener.onElement(resultObj);

				SdkLogger.debug(SdkLogger.LogCategory.FIND_ELEMENT, "found Element: " + value);

			} else
				this.resultListener.onFailure();

        } catch (Exception e) {
            SdkLogger.error(SdkLogger.LogCategory.FIND_ELEMENT, e.toString());

        }
    }
}
