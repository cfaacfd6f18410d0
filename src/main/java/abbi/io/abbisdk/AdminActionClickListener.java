/*
 * Maps the chosen row of the admin action dialog to a PowerModeMenu operation: capture, preview,
 * simulate, captured items, app info or leaving power mode. The case numbers must follow the order
 * of the six labels in PowerModeMenu.showActionDialog.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class AdminActionClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final PowerModeMenu owner;
    public AdminActionClickListener(PowerModeMenu owner, Context context){
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the position of the tapped row. An index outside 0 to 5 matches no case and
        // does nothing.
        switch (which) {
            case 0:
                SdkLogger.debug("showSelectAdminActionDialog - Capture");
                PowerModeMenu.showCaptureDialogFrom(owner, context);
                break;

            case 1:
                SdkLogger.debug("showSelectAdminActionDialog - preview");
                PowerModeMenu.loadCampaignsFor(owner, WMPromotionsActivity.STATE_PREVIEW);
                break;

            case 2:
                SdkLogger.debug("showSelectAdminActionDialog - Simulate");
                PowerModeMenu.loadCampaignsFor(owner, WMPromotionsActivity.STATE_SIMULATE);
                break;

            case 3:
                SdkLogger.debug("showSelectAdminActionDialog - Captured Items");
                PowerModeMenu.requestElementsAndScreens(owner);
                break;

            case 4:
                try {
                    SdkLogger.debug("showSelectAdminActionDialog - App Info");
                    // The edit permission is read from the session settings at click time, so the
                    // activity opens with the current value. A null session or settings throws
                    // inside the try and is only logged.
                    boolean isAllowToEdit = owner.sdkSession.getSettings().isAllowToEdit();
                    Intent intent = new Intent(context, WMPromotionsActivity.class);
                    intent.putExtra("activity_state", WMPromotionsActivity.STATE_APP_INFO);
                    intent.putExtra("is_allow_to_edit", isAllowToEdit);
                    context.startActivity(intent);
                } catch (Exception e) {
                    SdkLogger.error(e.getMessage());
                }
                break;

            case 5:
                SdkLogger.debug("showSelectAdminActionDialog - Exit Power Mode");
                // Ends power mode through the menu's session reset.
                owner.resetSession();
                break;
        }
    }
}
