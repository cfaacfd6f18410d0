/*
 * Handles a tap in the simulate admin dialog. It always clears simulation data and dismisses
 * campaigns on the owning controller first. Then it either starts the power-mode promotion flow or
 * resets the session, and finally closes the dialog.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

public class AdminActionListener implements DialogInterface.OnClickListener {
    public final SimulateController owner;

    public AdminActionListener(SimulateController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            SimulateController.resetSimulation(owner);
            owner.dismissAllCampaigns();
            // which is the index into the item array set in showSimulateDialog: 0 is "Stop
            // simulate" and 1 is "Exit Power Mode". Any other value only clears state and closes
            // the dialog.
            switch (which) {
                case 0:
                    SdkLogger.debug("showSelectAdminActionDialog - Stop Simulate");
                    owner.launchPromotionFlow(new PowerModePresenter(owner.sdkSession));
                    break;

                case 1:
                    SdkLogger.debug("showSelectAdminActionDialog - Exit Power Mode");
                    owner.resetSession();
                    break;
            }
            dialog.dismiss();
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }

    }
}
