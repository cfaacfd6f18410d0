/*
 * Cancel button of the language picker; it only closes the dialog and changes no language state.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

class CancelLanguageListener implements DialogInterface.OnClickListener {
    CancelLanguageListener(ShowLanguagesTask parent) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
