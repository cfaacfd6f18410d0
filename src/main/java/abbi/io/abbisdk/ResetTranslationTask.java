/*
 * Runs after a configuration change. It clears the drag translation of the bubble and the visible
 * progress tracker, then re-applies their layouts so they stay inside the app's visible area.
 */
package abbi.io.abbisdk;

import android.view.View;

public class ResetTranslationTask implements Runnable {

    private final WalkMeOverlay owner;

    public ResetTranslationTask(WalkMeOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (owner.getBubbleView() != null) {
                owner.getBubbleView().setTranslationX(0f);
                owner.getBubbleView().setTranslationY(0f);
            }
            // This runs even without a bubble, and it moves the bubble back to the centre if the
            // reset left it outside the app content.
            owner.handlePowerModeLayout();
            // A hidden tracker keeps its translation and layout.
            if (owner.getProgressTrackerView() != null && owner.getProgressTrackerView().getVisibility() == View.VISIBLE) {
                owner.getProgressTrackerView().setTranslationY(0f);
                owner.getProgressTrackerView().setTranslationX(0f);
                owner.handleProgressTrackerLayout();
            }
        } catch (Exception e) {
            SdkLogger.error("failed to handleWithPowerModeLayout " + e.getMessage());
        }
    }
}
