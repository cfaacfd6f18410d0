/*
 * Cancel button of the published-walkthrough warning; it closes the dialog, logging any failure,
 * and opens no edit path.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

class PublishedCancelListener implements DialogInterface.OnClickListener {
    PublishedCancelListener(PromotionPreviewScreen owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
