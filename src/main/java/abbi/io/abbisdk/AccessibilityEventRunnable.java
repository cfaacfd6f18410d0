/*
 * Posted with a delay by the promotion factory's accessibility setup, it looks up the view
 * carrying the promotion's id inside the overlay and sends it a focus accessibility event, so a
 * screen reader moves to it.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * A runnable to trigger the TYPE_VIEW_FOCUSED event for the promotion view.
 */
public class AccessibilityEventRunnable implements Runnable {

    public final OverlayView view;
    public final WMPromotionObject promotionObject;

    public AccessibilityEventRunnable(OverlayView view, WMPromotionObject promotionObject) {
        this.view = view;
        this.promotionObject = promotionObject;
    }

    @Override
    public void run() {
        try {
            // The lookup can return null when no matching view is in the overlay, and then no
            // event is sent.
            View itemView = ViewHelper.findPromotionView(view, promotionObject.getPromotionId());

            if (itemView != null) {
                itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        } catch (Exception e) {
            SdkLogger.error("failed to setImportantForAccessibility " + e.getMessage());
        }
    }
}
