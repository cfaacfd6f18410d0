package abbi.io.abbisdk;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHider implements Runnable {
    public void run() {
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService("input_method");
                View view = activity.getCurrentFocus();
                // With nothing focused, a new View is created for the activity so that the hide
                // call still has a view to take a window token from.
                if (view == null) {
                    view = new View(activity);
                }

                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception ex) {
            SdkLogger.error("forceCloseKeyboard " + ex.getMessage());
        }

    }
}
