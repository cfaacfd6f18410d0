/*
 * Maps a capture level and visibility pair to a state code for the bubble's precise-capture
 * buttons, and applies it on the main thread. WalkMeOverlay.onCaptureStateChanged creates it.
 */
package abbi.io.abbisdk;

public class PreciseCaptureStateTask implements Runnable {

    private final WalkMeOverlay owner;
    private final int level;
    private final boolean visible;

    public PreciseCaptureStateTask(WalkMeOverlay owner, int level, boolean visible) {
        this.owner = owner;
        this.level = level;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (owner.getBubbleView() != null) {
            PreciseCaptureView btnLayout;
            int preciseCaptureState;
            // Level 0 and visible gives 5; level above 0 and visible gives 6; level above 0 and
            // hidden gives 7. Level 0 hidden, or a negative level, returns without changing
            // anything.
            if (level == 0 && visible) {
                btnLayout = owner.getBubbleView().getPreciseCaptureButtonsLayout();
                preciseCaptureState = 5;
            } else if (level > 0 && visible) {
                btnLayout = owner.getBubbleView().getPreciseCaptureButtonsLayout();
                preciseCaptureState = 6;
            } else if (level > 0 && !visible) {
                btnLayout = owner.getBubbleView().getPreciseCaptureButtonsLayout();
                preciseCaptureState = 7;
            } else {
                return;
            }

            btnLayout.setPreciseCaptureLevelsState(preciseCaptureState);

        }
    }
}
