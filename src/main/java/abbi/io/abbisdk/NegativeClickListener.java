/*
 * Cancel-button listener that takes no action of its own on click.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

public class NegativeClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
