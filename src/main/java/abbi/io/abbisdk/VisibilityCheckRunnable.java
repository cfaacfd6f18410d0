/*
 * Checks whether a skippable step should be skipped, and reports its CTA when it should. It runs
 * on the parallel pool from reportVisibility.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;

public class VisibilityCheckRunnable implements Runnable {
    public final PromotionOverlayView owner;

    public VisibilityCheckRunnable(PromotionOverlayView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        StepElement element = this.owner.promotionModel != null ? this.owner.promotionModel.getElement() : null;
        // Steps that are not skippable are never reported here.
        if (element != null && element.isSkippable()) {
            // The target counts as gone when it is null, when its window is GONE, or when the
            // overlay has no parent.
            boolean hasLostWindow = this.owner.targetView == null || this.owner.targetView.getWindowVisibility() == View.GONE || this.owner.getParent() == null;
            boolean mustReport = hasLostWindow;
            if (!mustReport) {
                // Report when the element is found but has no view.
                Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                PromotionViewHolder holder = activity != null ? ElementFinder2.findElementInActivity(new WeakReference<Activity>(activity), element, false, false) : null;
                // Otherwise the element is searched for again in the current activity; it is
                // reported only when a holder is found with no view, while no holder at all means
                // no report.
                mustReport = holder != null && holder.getView() == null;
            }

            WMPromotionObject step = this.owner.promotionModel;
            if (mustReport && step != null && this.owner.eventSink != null) {
                // The step's events data is marked as skippable before its CTA is sent to
                // eventSink.
                step.getPromotionEventsData().setSkippable(true);
                this.owner.eventSink.onCtaResult(element.getCtaId(), element.getCta(), this.owner.promotion.getPromotionId());
            }
        }
    }
}
