package abbi.io.abbisdk;

import android.content.DialogInterface;

/**
 * Button handler for the missing-step dialog that only lets the dialog close.
 */
public class OkClickListener implements DialogInterface.OnClickListener {

    public OkClickListener(WalkthroughEditor editor) {
    }

    /**
     * The owner argument is unused; the button closes the dialog by itself.
     */
    public OkClickListener(SimulateController owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
