/*
 * Maps the tapped entry of the preview screen's admin menu to its action by label, then closes the
 * dialog.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

class PreviewAdminActionClickListener implements DialogInterface.OnClickListener {
    private final PromotionPreviewScreen owner;

    PreviewAdminActionClickListener(PromotionPreviewScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // which is the index of the tapped row in menuItems; with no items, only the dismiss
            // runs.
            if (owner.menuItems != null) {
                // Labels are compared as text, so they must match those built in
                // showAdminActionDialog.
                switch (owner.menuItems[which]) {
                    case "Preview Another Campaign":
                        SdkLogger.debug("showSelectAdminActionDialog - Back to Campaigns");
                        owner.reloadPreview();
                        break;

                    case "Edit Walk-Thru":
                        // The edit entry opens the simulate options rather than an editor.
                        owner.showSimulateOptions();
                        break;

                    case "Stop Preview":
                        owner.stopPreview();
                        break;

                    case "Go to Step":
                        owner.showGoToStepDialog();
                        break;

                    case "Change Language":
                        SdkLogger.debug("Change Language");
                        owner.showLanguageDialog();
                        break;

                    default:
                        // The refresh label can have a step suffix, so it is matched by prefix.
                        if (owner.menuItems[which].startsWith("Refresh Campaign")) {
                            SdkLogger.debug("showSelectAdminActionDialog - Refresh campaign");
                            owner.refreshCampaign();
                        }
                        break;
                }
            }

            dialog.dismiss();
        } catch (Exception e) {
            // Errors from an action or from the dismiss are logged, not thrown back to the dialog.
            SdkLogger.error(e.getMessage());
        }
    }
}
