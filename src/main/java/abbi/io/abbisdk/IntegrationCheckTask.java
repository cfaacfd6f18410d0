/*
 * Background half of the integration check: asks the HTTP client whether the token and app key are
 * integrated in the current environment, then posts the answer to the main thread.
 */
package abbi.io.abbisdk;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class IntegrationCheckTask implements Runnable {
    public final AppIntegrationScreen screen;
    public final AlertDialog dialog;

    public IntegrationCheckTask(AppIntegrationScreen screen, AlertDialog alertDialog) {
        this.screen = screen;
        this.dialog = alertDialog;
    }

    @Override
    public void run() {
        // With a null or empty appToken nothing is posted, and the spinner dialog stays as it is.
        if (!TextUtils.isEmpty(screen.appToken)) {
            boolean valid  = EventManager.getInstance().httpClient.checkIntegration(screen.appToken, screen.sdkSession.getSettings().getAppKey(), ApiClient.getEnvironment());
            Handler viewHandler = new Handler(Looper.getMainLooper());
            viewHandler.postDelayed(new IntegrationResultTask(this,valid), 4000);
        }
    }
}
