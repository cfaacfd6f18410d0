/*
 * Click handler for the editing panel's save item: hides the panel with hide(false), then tells
 * the panel's callback, if any, to save the edits.
 */
package abbi.io.abbisdk;

import android.view.View;

public class SaveEditsListener implements View.OnClickListener {

    public final EditingPanel owner;

    public SaveEditsListener(EditingPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.hide(false);
        if (owner.listener != null) {
            owner.listener.onSave();
        }
    }
}
