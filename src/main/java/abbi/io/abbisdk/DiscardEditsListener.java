/*
 * Click handler for the editing panel's discard item: dismisses the panel first, then tells the
 * panel's callback, if any, to drop the edits.
 */
package abbi.io.abbisdk;

import android.view.View;

public class DiscardEditsListener implements View.OnClickListener {

    public final EditingPanel owner;

    public DiscardEditsListener(EditingPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
        if (owner.listener != null) {
            owner.listener.onDiscard();
        }
    }
}
