/*
 * Receives the web bridge's lookup result for a campaign and turns it into a native
 * PromotionViewHolder through findElementInActivity, without the visibility scroll. It sets the
 * holder's active flag from the web element's reported frame and visibility. The holder goes to
 * the wrapped FindResultCallback. A missing campaign, a missing web description, a failure or an
 * exception instead passes null.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.ElementResultListener;
import abbi.io.abbisdk.SdkLogger.LogCategory;

import abbi.io.abbisdk.jsbridge.WebViewJsBridge;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import java.lang.ref.WeakReference;

public class FindCallback implements ElementResultListener {

    public final FindResultCallback callback;
    /**
     * Forwarded as the disableScroll argument of findElementInActivity.
     */
    public final boolean scrollEnabled;

    public FindCallback(FindResultCallback callback, boolean scrollEnabled) {
        this.callback = callback;
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public void onElement(Campaign campaign) {
        try {
            if(campaign == null) {
                if (callback != null) {
                    callback.onResult(null);
                }
                return;
            }
            ElementDescriptor descr = null;
            if(campaign.getData() != null) {
                descr = campaign.getData().getWebElementDescription();
            }
            if (descr == null) {
                if (callback != null) {
                    callback.onResult(null);
                }
                return;
            }
            Point size = ViewUtils.getDisplaySize();
            RectF elementRect = descr.getFrame();
            RectF screenRect = new RectF(0,0,size.x,size.y);
            // intersect replaces screenRect with the overlap, so the next line compares overlap
            // area with element area. The element counts as visible when at least 10% of it is on
            // screen. Example: a 100x100 element with a 100x20 overlap has 2000 of 10000, above
            // the 1000 cutoff.
            boolean intersect = screenRect.intersect(elementRect);
            boolean isVisible = intersect && (!screenRect.intersect(elementRect) || !(screenRect.width() * screenRect.height() < (elementRect.width() * elementRect.height()) * 0.1));
            ElementDescription elementDescription = campaign.getData();
            if(elementDescription != null) {
                elementDescription.setWebElementDescription(descr);
            }
            // shouldScroll is false, so the lookup never sets the active flag itself; it is set
            // just below.
            PromotionViewHolder holder = ElementFinder2.findElementInActivity(new WeakReference<>(ActivityTracker2.getInstance().getCurrentActivity()), campaign,scrollEnabled, false);
            if (holder != null) {
                holder.setActive(descr.getVisibility() == View.VISIBLE && isVisible);
            }

            if (callback != null) {
                callback.onResult(holder);
            }
        } catch (Exception e) {
            SdkLogger.error(LogCategory.FIND_ELEMENT, e.toString());
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    @Override
    public void onFailure() {
        if (callback != null) {
            callback.onResult(null);
        }
    }
}
