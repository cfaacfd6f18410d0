/*
 * Finishes a tap-effect step 600 ms after ElementStepRunnable starts the ripple. It resets the
 * ripple view and sends the touch to the chosen parent at the stored point. It then tracks the
 * step click and advances the walkthrough. The player is read through the posting runnable's
 * manager when this runs, so a walkthrough reset in the meantime is not advanced.
 */
package abbi.io.abbisdk;

import android.view.View;

public class HighlightRunnable implements Runnable {

    public final ElementStepRunnable outer;
    public final RippleView overlay;
    public final View targetView;
    public final float centerX;
    public final float centerY;

    public HighlightRunnable(ElementStepRunnable outer, RippleView overlay, View view, float x, float y) {
        this.outer = outer;
        this.overlay = overlay;
        this.targetView = view;
        this.centerX = x;
        this.centerY = y;
    }

    @Override
    public void run() {
        ViewUtils.resetView(overlay);

        TouchSimulator.performTouch(targetView, centerX, centerY);

        if (outer.outer.walkthroughPlayer != null) {
            // Track STEP_CLK event
            try {
                PromotionEventTracker.trackStepEvent(outer.promotion, outer.stepData, outer.outer.walkthroughPlayer.getPreviousStep(), 5);
                outer.outer.walkthroughPlayer.advanceOrFinish();
            } catch (Exception e) {
                SdkLogger.error("Walkthrough player step " + e.getMessage());
            }
        }
    }
}
