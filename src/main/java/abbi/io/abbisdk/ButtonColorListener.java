/*
 * Colours a SimpleAlertDialog's buttons once it is shown, because AlertDialog buttons exist only
 * after show.
 */
package abbi.io.abbisdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

public class ButtonColorListener implements DialogInterface.OnShowListener {

    public final SimpleAlertDialog owner;

    public ButtonColorListener(SimpleAlertDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The dialog is read from the owner; with none stored yet, or a button missing, that part
        // is skipped.
        if (SimpleAlertDialog.peekDialog(owner) == null) {
            return;
        }
        Button nButton = SimpleAlertDialog.peekDialog(owner).getButton(AlertDialog.BUTTON_NEGATIVE);
        if (nButton != null) {
            nButton.setTextColor(Color.parseColor(SdkConstants.hintColor));
        }

        Button pButton = SimpleAlertDialog.peekDialog(owner).getButton(AlertDialog.BUTTON_POSITIVE);
        if (pButton != null) {
            pButton.setTextColor(Color.parseColor(SdkConstants.primaryColor));
        }
    }
}
