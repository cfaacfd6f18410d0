/*
 * Handles a dialog choice by closing the dialog and starting capture of the step fixed when the
 * listener was built.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

class PreviewCaptureClickListener implements DialogInterface.OnClickListener {
    private final PromotionPreviewScreen owner;
    /**
     * Fixed at construction; the dialog's which argument is not used.
     */
    private final int stepIndex;

    PreviewCaptureClickListener(PromotionPreviewScreen parent, int stepIndex) {
        this.owner = parent;
        this.stepIndex = stepIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing first closes the dialog even when there is no promotion.
        dialog.dismiss();
        if (owner.promotion != null) {
            // Starts capture for the chosen step (mode 1 at the same index) and then clears the
            // campaigns on screen.
            owner.launchPromotionFlow(new CaptureStepScreen(owner.sdkSession, (PromotionFlow) owner.promotion, stepIndex, stepIndex, 1, null));
            owner.dismissAllCampaigns();
        }
    }
}
