package abbi.io.abbisdk;

import android.content.DialogInterface;

class NoopCancelListener implements DialogInterface.OnClickListener {
    /**
     * Cancel button that does nothing; the dialog closes by itself.
     */
    NoopCancelListener(PromotionPreviewScreen owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
