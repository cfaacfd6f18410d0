/*
 * OK button of the info dialog that showInfoDialog builds; it only closes that dialog.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

class DismissOkListener implements DialogInterface.OnClickListener {
    DismissOkListener(PromotionPreviewScreen owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
