/*
 * Save button of the unsaved-edits dialog: it saves pending edits and then closes the dialog.
 * saveEdits logs its own exceptions, so the close still runs after a failure.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

public class SaveEditsClickListener implements DialogInterface.OnClickListener {

    public final WalkthroughEditor editor;

    public SaveEditsClickListener(WalkthroughEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.saveEdits();
        dialog.dismiss();
    }
}
