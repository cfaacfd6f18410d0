/*
 * Cancel button of the Go to Step dialog; it closes the picker dialog and leaves the owner's
 * stepIndex untouched.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

class DismissStepDialogListener implements DialogInterface.OnClickListener {
    DismissStepDialogListener(PromotionPreviewScreen owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
