/*
 * Dialog button handler that only closes its dialog; the editor or controller passed to either
 * constructor is not kept.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {


    public CancelClickListener(WalkthroughEditor editor) {

    }

    public CancelClickListener(SimulateController owner) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
