/*
 * "Discard edits" button of the unsaved-edits dialog. Rather than saving, it reopens the step in a
 * preview screen and then closes the dialog; with no step it only closes the dialog.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

public class DiscardEditsClickListener implements DialogInterface.OnClickListener {

    public final WalkthroughEditor editor;

    public DiscardEditsClickListener(WalkthroughEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (editor.step != null)
            editor.launchPromotionFlow(new PromotionPreviewScreen(editor.sdkSession, editor.step));

        dialog.dismiss();
    }
}
