package abbi.io.abbisdk;

import android.content.DialogInterface;

/**
 * The owner argument is unused; only dismisses.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

    public CancelClickListener(SimulateController owner) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
