/*
 * Negative button of the can't-find-step dialog; the click itself adds nothing beyond the dialog's
 * own closing.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

class NoopOkListener implements DialogInterface.OnClickListener {
    NoopOkListener(PromotionPreviewScreen owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
