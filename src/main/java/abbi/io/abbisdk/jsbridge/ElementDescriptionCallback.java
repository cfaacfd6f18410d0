/*
 * Turns the page's description of the element at a touch point into a campaign for the listener.
 * The result is combined with the web view's on-screen location and attached to a fresh campaign
 * through applyElementDetails; an empty result reports failure.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.Campaign;
import abbi.io.abbisdk.ElementDescription;
import abbi.io.abbisdk.ElementDescriptor;
import abbi.io.abbisdk.ViewGeometry;
import abbi.io.abbisdk.SdkLogger;

import android.text.TextUtils;
import android.webkit.ValueCallback;

public class ElementDescriptionCallback implements ValueCallback {
	public final WebViewJsBridge owner;
	public final ElementResultListener resultListener;

	public ElementDescriptionCallback(WebViewJsBridge owner, ElementResultListener resultListener) {
		this.owner = owner;
		this.resultListener = resultListener;

	}

	@Override
	public void onReceiveValue(Object value) {
		handleTouchResult((String) value);
	}

	public void handleTouchResult(String value) {

		// called with the description of the element at the touched point
		if(!TextUtils.isEmpty(value) && !value.equals("null")) {

			ElementDescriptor desc = new ElementDescriptor(value, ViewGeometry.getViewLocation(owner.webViewRef));
			// A new campaign with empty data gives applyElementDetails a data object to attach the
			// descriptor to.
			Campaign dummy = new Campaign();
            dummy.setData(new ElementDescription());

			Campaign result = owner.applyElementDetails(dummy, desc);

			resultListener.onElement(result);
		} else {
			resultListener.onFailure();
		}

		SdkLogger.debug("elementDescriptionForTouch: " + value);
	}
}
