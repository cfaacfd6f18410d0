/*
 * Calls ViewUtils.resetView on every overlay view except the bubble, which lives inside
 * rootLayout.
 */
package abbi.io.abbisdk;

public class ResetViewsTask implements Runnable {

    private final WalkMeOverlay owner;

    public ResetViewsTask(WalkMeOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ViewUtils.resetView(owner.getCaptureView());
        ViewUtils.resetView(owner.getTooltipView());
        ViewUtils.resetView(owner.getDialogView());
        ViewUtils.resetView(owner.getRootLayout());
        ViewUtils.resetView(owner.getProgressTrackerView());
    }
}
