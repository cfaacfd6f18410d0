/*
 * Posted by the overlay to its worker, this task hit-tests one point against the current
 * activity's root view and starts the overlay's navigator at the topmost view found there. It
 * returns quietly when there is no activity, no root view or no view at the point.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class CaptureTask implements Runnable {
    public final CaptureOverlay owner;
    public final int x;
    public final int y;

    /**
     * Controls whether the listener is told about the new capture; the same flag is passed on to
     * startAtPoint.
     */
    public final boolean notifyListener;

    public CaptureTask(CaptureOverlay owner, int x, int y, boolean notifyListener) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.notifyListener = notifyListener;
    }

    @Override
    public void run() {
        View result = null;
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }

        final View root1 = ViewUtils.getRootView(activity);
        if (root1 != null) {
            // The root must be a ViewGroup, because any other view type fails this cast.
            final WeakReference<ViewGroup> group = new WeakReference<ViewGroup>((ViewGroup) root1);
            result = ViewFinder.findTopmostViewAt(group, x, y);
        }

        View view = result;
        if (view != null) {
            if (notifyListener) {
                // Reports depth 0 and whether the hit view has a View parent.
                CaptureOverlay.getListener(owner).onCaptureStateChanged(0, view.getParent() != null && view.getParent() instanceof View);
            }

            CaptureOverlay.getTracker(owner).startAtPoint(new WeakReference<View>(view), x, y, notifyListener);
        }
    }
}
