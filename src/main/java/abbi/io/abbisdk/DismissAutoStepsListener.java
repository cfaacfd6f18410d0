/*
 * Cancel button of the AutoSteps mode dialog; closing it leaves the promotion unshown and autoPlay
 * unchanged.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

class DismissAutoStepsListener implements DialogInterface.OnClickListener {
    DismissAutoStepsListener(PromotionPreviewScreen owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
