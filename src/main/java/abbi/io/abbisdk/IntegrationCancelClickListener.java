/*
 * Handles the dialog's cancel button: it closes the dialog and launches a power-mode controller
 * chosen by whether the screen has a config.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

public class IntegrationCancelClickListener implements DialogInterface.OnClickListener {
    public final AppIntegrationScreen screen;

    public IntegrationCancelClickListener(AppIntegrationScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        try {
            // The dialog is dismissed before the controller is built.
            arg0.dismiss();
            SdkHostController controller;
            // Without a config the generic menu opens; with one the presenter opens instead.
            if (screen.config == null) {
                controller = new PowerModeMenu(screen.sdkSession);
            } else {
                controller = new PowerModePresenter(screen.sdkSession);
            }
            // Both branches build the controller from the same session.
            screen.launchPromotionFlow(controller);

        }catch (Exception e ){
            SdkLogger.error(e.getMessage());
        }
    }
}
