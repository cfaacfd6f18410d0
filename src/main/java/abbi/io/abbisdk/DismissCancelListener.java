/*
 * Cancel button of the preview admin menu; it only closes the dialog and leaves the preview state
 * as it was.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

class DismissCancelListener implements DialogInterface.OnClickListener {
    DismissCancelListener(PromotionPreviewScreen owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
