/*
 * Attaches the overlay's views to the current activity and then refreshes the state that depends
 * on them. It re-sets the pending listener so it receives the newly attached views, and it re-runs
 * bubble placement once the bubble has a measured size.
 */
package abbi.io.abbisdk;

import android.app.Activity;

public class AttachViewsTask implements Runnable {

    private final WalkMeOverlay owner;

    public AttachViewsTask(WalkMeOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // When no activity is tracked, nothing is attached, but the listener refresh and bubble
        // placement below still run.
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        if (activity != null) {
            ViewUtils.attachView(activity, owner.getCaptureView(), true);
            ViewUtils.attachView(activity, owner.getTooltipView(), false);
            ViewUtils.attachView(activity, owner.getDialogView(), false);
            ViewUtils.attachView(activity, owner.getRootLayout(), true);
            ViewUtils.attachView(activity, owner.getProgressTrackerView(), false);
        }
        // Passing the same listener back through setPendingInfo posts a NotifyListenersTask, so
        // the listener is handed the views that were just attached.
        if (owner.getPendingInfo() != null) {
            owner.setPendingInfo(owner.getPendingInfo());
        }

        // handlePowerModeLayout centres the bubble using its width and height, so it only runs
        // once the bubble has been measured.
        if ((owner.getBubbleView() != null) && (owner.getBubbleView().getWidth() > 0 && owner.getBubbleView().getHeight() > 0)) {
            owner.handlePowerModeLayout();
        }
    }
}
