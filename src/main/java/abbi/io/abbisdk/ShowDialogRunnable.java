/*
 * Main-thread task that shows a prebuilt dialog through the controller's showDialog.
 * showUnsavedEditsDialog posts it through a main-looper Handler, so the dialog can be requested
 * from any thread.
 */
package abbi.io.abbisdk;

import android.app.AlertDialog;

public class ShowDialogRunnable implements Runnable {
    public final SdkHostController activationActivity;
    public final AlertDialog.Builder builder;

    public ShowDialogRunnable(SdkHostController activationActivity, AlertDialog.Builder builder) {
        this.activationActivity = activationActivity;
        this.builder = builder;
    }

    @Override
    public void run() {
        activationActivity.showDialog(builder);
    }
}
