/*
 * Turns the chosen capture label into the matching capture controller and hands it to the menu's
 * promotion flow. It matches on the label text taken from the same list that built the dialog, so
 * these strings must stay identical to those in showCaptureDialog.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

import java.util.List;

public class CaptureTypeClickListener implements DialogInterface.OnClickListener {
    public final PowerModeMenu owner;
    public final List<String> items;
    public CaptureTypeClickListener(PowerModeMenu owner, List<String> items) {
        this.owner = owner;
        this.items = items;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            SdkHostController promotion = null;
            // Without a session no controller is built, and the click only dismisses the dialog.
            if (owner.sdkSession != null) {
                switch (items.get(which)) {
                    case "Capture Screen":
                        promotion = new SaveEditsCommand(owner.sdkSession, null, null, 2, null, null);
                        break;
                    case "Capture Element":
                        promotion = new ElementCapture(owner.sdkSession);
                        break;
                    case "Capture Smart Walk-Thru":
                        promotion = new SmartWalkThruCapture(owner.sdkSession);
                        break;
                    default:
                        break;
                }
                // A label that matches no case leaves promotion null, so nothing is launched.
                if (promotion != null) owner.launchPromotionFlow(promotion);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
