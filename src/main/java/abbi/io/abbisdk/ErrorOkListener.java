/*
 * Handles the OK button of the menu's message dialog: it only dismisses the dialog.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

public class ErrorOkListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public ErrorOkListener(PowerModeMenu owner){
    }
}
