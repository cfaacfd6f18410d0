/*
 * Handles the Cancel button of the capture dialog: it only dismisses the dialog and keeps no
 * reference to the menu.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

public class CaptureCancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public CaptureCancelListener(PowerModeMenu audience){
    }
}
