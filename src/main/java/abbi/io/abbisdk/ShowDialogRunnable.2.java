package abbi.io.abbisdk;

import android.app.AlertDialog;

/**
 * Deferred showDialog call, posted so it runs on the main looper.
 */
public class ShowDialogRunnable implements Runnable {

    public final AlertDialog.Builder builder;
    public final SimulateController owner;

    public ShowDialogRunnable(SimulateController owner, AlertDialog.Builder builder) {
        this.owner = owner;
        this.builder = builder;
    }

    @Override
    public void run() {
        owner.showDialog(builder);
    }
}
