/*
 * Try Again handler for the integration error dialog: closes it, then reruns startIntegration with
 * a new spinner and check.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

public class RetryClickListener implements DialogInterface.OnClickListener {
    public final AppIntegrationScreen screen;

    public RetryClickListener(AppIntegrationScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        arg0.dismiss();
        screen.startIntegration();
    }
}
