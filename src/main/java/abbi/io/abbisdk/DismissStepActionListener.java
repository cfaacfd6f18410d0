/*
 * Cancel button of the step edit menu built in showStepActions; it closes the dialog without
 * opening a capture screen.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

class DismissStepActionListener implements DialogInterface.OnClickListener {
    DismissStepActionListener(PromotionPreviewScreen owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
