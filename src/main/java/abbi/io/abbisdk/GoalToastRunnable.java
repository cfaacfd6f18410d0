/*
 * Shows a short, centred "Reached Goal" toast on the currently tracked activity, and does nothing
 * when there is none; SimulateController posts it to the main looper.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

public class GoalToastRunnable implements Runnable {
    public final String goalName;

    public GoalToastRunnable(SimulateController owner, String message) {
        goalName = message;
    }

    @Override
    public void run() {
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (activity != null) {
                Toast toast = Toast.makeText(activity, "Reached Goal " + goalName, Toast.LENGTH_SHORT);
                // The negative y offset lifts the toast by a sixth of the display height, e.g. a
                // 2400 px tall display gives -400.
                toast.setGravity(Gravity.CENTER, 0, -(ViewUtils.getDisplaySize().y / 6));
                toast.show();
            }
        } catch (Exception e) {SdkLogger.error(e.getMessage());}
    }
}
