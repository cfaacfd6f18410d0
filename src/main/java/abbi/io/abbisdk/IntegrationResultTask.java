/*
 * Shows the check's result on the main thread, using the screen and dialog reached through the
 * check task.
 */
package abbi.io.abbisdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class IntegrationResultTask implements Runnable {
    public final boolean connected;
    public final IntegrationCheckTask outer;

    public IntegrationResultTask(IntegrationCheckTask outer, boolean connected) {
        this.outer = outer;
        this.connected = connected;
    }

    @Override
    public void run() {
        // On success the spinner is hidden and the text changed in place; the dialog closes 3000
        // ms later.
        if (connected) {
            if (outer.screen.progressBar != null) {
                outer.screen.progressBar.setVisibility(View.GONE);
            }
            if (outer.screen.statusText != null) {
                outer.screen.statusText.setText("App successfully integrated");
            }
            Handler viewHandler = new Handler(Looper.getMainLooper());
            viewHandler.postDelayed(new IntegrationDismissTask(this), 3000);
        } else {
            // On failure the spinner closes first, then the retry dialog opens.
            outer.dialog.dismiss();
            outer.screen.showErrorDialog();
        }
    }
}
