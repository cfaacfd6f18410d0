/*
 * Main-thread task posted by PromotionController.destroy that hides every overlay view. When the
 * controller has accessibilityHidden set, it first makes the view under each overlay visible to
 * accessibility again and focuses it 300 ms later. It then empties the list and sets the
 * controller's views to null, so a second run finds nothing to do.
 */
package abbi.io.abbisdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class ViewCleanupTask implements Runnable {
    public final PromotionController controller;

    public ViewCleanupTask(PromotionController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (PromotionController.getViews(controller) != null) {
            for (OverlayView overlayView : PromotionController.getViews(controller)) {
                try {
                    // Restore the accessibility of the underlying view and focus it shortly after
                    if (PromotionController.isAccessibilityHidden(controller)) {
                        // Expects the overlay's parent to hold the original view as its first
                        // child; a different layout throws, and the error is logged.
                        ViewGroup rootOverlay = (ViewGroup) overlayView.getParent();
                        View originView = rootOverlay.getChildAt(0);
                        originView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                        new Handler(Looper.getMainLooper()).postDelayed(new AccessibilityEventSender(this, originView), 300L);
                    }
                } catch (Exception ex) {
                    SdkLogger.error("failed to setImportantForAccessibility " + ex.getMessage());
                }
                // Called outside the try, so each overlay is hidden even when restoring
                // accessibility fails.
                overlayView.hide();
            }

            PromotionController.getViews(controller).clear();
            PromotionController.setViews(controller, null);
        }
    }
}
