/*
 * Handles the page's answer to an element lookup made for segmentation. A non-empty result becomes
 * a descriptor with the web view's location, is attached to the campaign given at construction,
 * and that campaign goes to the listener. When the result is empty or "null", no listener method
 * is called.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.Campaign;
import abbi.io.abbisdk.ElementDescriptor;
import abbi.io.abbisdk.ViewGeometry;
import abbi.io.abbisdk.SdkLogger;

import android.text.TextUtils;
import android.webkit.ValueCallback;

public class ElementFinderCallback implements ValueCallback {
    public final WebViewJsBridge owner;
	public final ElementResultListener resultListener;
	public final Campaign element;

	public ElementFinderCallback(WebViewJsBridge owner, Campaign data, ElementResultListener resultListener) {
		this.owner = owner;
		this.element = data;
		this.resultListener = resultListener;

	}

	@Override
	public void onReceiveValue(Object value) {
		handleFoundElement((String)value);
		
	}

	public void handleFoundElement(String desc) {
		//called with the element description found by the bridge

		if(!TextUtils.isEmpty(desc) && !desc.equals("null")) {

			ElementDescriptor desc1 = new ElementDescriptor(desc, ViewGeometry.getViewLocation(owner.webViewRef));

			// The stored campaign itself is changed and returned, so the caller's object gains the
			// description.
			Campaign resultObj = owner.applyElementDetails(element, desc1);

			resultListener.onElement(resultObj);

			SdkLogger.debug("found Element: " + desc);
		}

    }

}
