/*
 * Builds all overlay views from the application context on the main thread, then posts the task
 * that attaches them to the current activity.
 */
package abbi.io.abbisdk;

import android.app.Application;

public class OverlayInitTask implements Runnable {

    private final WalkMeOverlay owner;

    public OverlayInitTask(WalkMeOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Application application = SdkCore.resolveApplication();
        if (application != null) {
            // The bubble is created first. createBubbleView also builds rootLayout, which
            // AttachViewsTask attaches.
            owner.createBubbleView(application);
            owner.createTooltipView(application);
            owner.createCaptureView(application);
            owner.createProgressTrackerView(application);
            owner.createDialogView(application);
            // Only reached when an application was resolved. Otherwise no views exist and every
            // getter returns null.
            owner.refreshLayout();
        }
    }
}
