/*
 * Forwards activity lifecycle and layout events to a delegate created in the constructor, gated by
 * the enabled flag. Start and end calls reach the delegate only while enabled. stopTracking clears
 * the flag and pauses the current activity, and enableTracking sets the flag again. A layout
 * change calls sendViewTransition when a current activity exists and, during an active session,
 * the delegate's hookWindow.
 */
package abbi.io.abbisdk;

import android.app.Activity;

public class ActivityTracker implements LayoutListener {
    /**
     * Created in the constructor with this object as its listener; the field is public and
     * reassignable, which is why each use checks for null.
     */
    public SdkActivityDelegate tracker;
    public boolean enabled = true;

    public ActivityTracker() {
        tracker = new SdkActivityDelegate(this);
    }

    @Override
    public void onLayoutChanged() {
        // Any exception from the lookups or the delegate is logged here rather than thrown out of
        // the layout callback.
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (activity != null) {
                EventManager.getInstance().sendViewTransition();
                if (UserData.getInstance().hasActiveSession()) {
                    if (tracker != null)
                        tracker.hookWindow();
                }
            } else {
                SdkLogger.warn("couldn't find instance of current activity. UI won't be updated.");
            }
        } catch (Exception e) {
            SdkLogger.error("something went wrong. error: %s", e.getMessage());
        }
    }


    /**
     * Unlike onActivityStarting, this forwards even while tracking is disabled.
     */
    public void startTrackingActivity(Activity activity) {
        if (tracker != null)
            tracker.onActivityResumed(activity);
    }

    public void stopTracking() {
        SdkLogger.debug("stopTracking() called");
        enabled = false;
        if (tracker != null) {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (activity != null) {
                tracker.onActivityPaused(activity);
            }
        }
    }
    public void enableTracking(){
        enabled = true;
    }



    public void onActivityStarting(Activity activity) {
        // getCanonicalName returns null for anonymous or local classes, so the logged name can
        // read null.
        String className = activity.getClass().getCanonicalName();

        if (enabled) {
            if (tracker != null)
                tracker.onActivityStarted(activity);
            // The layout watcher maps the screen's views for touch tracking; it is attached here and
            // detached when the activity ends.
            if (tracker != null)
                tracker.lifecycleHelper.attach(activity);

            SdkLogger.verbose("activityStarting() called for %s", className);

        } else {
            SdkLogger.verbose("activityStarting() tracking for %s disabled.", className);
        }
    }

    public void onActivityEnding(Activity activity) {
        String className = activity.getClass().getCanonicalName();
        if (enabled) {
            SdkLogger.verbose("activityEnding() called for %s", className);
            if (tracker != null) tracker.onActivityPaused(activity);
        } else {
            SdkLogger.debug("activityEnding() tracking for %s disabled.", className);
        }
    }
}
