/*
 * Cancel button of the simulate mode dialog. It removes the simulate promotion ids, goal ids and
 * goal names that SaveSelectionTask stored, closes the dialog, then hands control back to the
 * power mode menu.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

class ExitSimulateListener implements DialogInterface.OnClickListener {
    private final PromotionPreviewScreen owner;

    ExitSimulateListener(PromotionPreviewScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PromoStorage.getInstance().removeRawValue("WalkMeUser", "POWER_MODE_SIMULATE_PROMOTIONS");
        PromoStorage.getInstance().removeRawValue("WalkMeUser", "POWER_MODE_SIMULATE_GOALS_IDS");
        PromoStorage.getInstance().clearGoalNames();
        dialog.dismiss();
        PowerModeMenu menu = new PowerModeMenu(owner.sdkSession);
        owner.launchPromotionFlow(menu);
    }
}
