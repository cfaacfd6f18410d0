/*
 * Dialog button handler that does nothing. AlertDialog closes itself after a button click, so the
 * button still dismisses the dialog.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

public class NoOpCancelListener implements DialogInterface.OnClickListener {

    public NoOpCancelListener(WalkthroughEditor editor) {

    }

    NoOpCancelListener(PromotionPreviewScreen owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
