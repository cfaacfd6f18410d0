/*
 * Button handler for the pending-capture dialog. It closes the dialog and opens a capture screen
 * for the step at the index given at construction. It then clears the editor's shown campaigns.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

public class CaptureClickListener implements DialogInterface.OnClickListener {

    public final WalkthroughEditor editor;
    public final int index;

    public CaptureClickListener(WalkthroughEditor editor, int index) {
        this.editor = editor;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (editor.step != null) {
            // Mode 1 with the index as both positions is the same call the "Recapture step" menu
            // item makes. The editor's edits map is passed along; it is the same map saveEdits
            // later hands to SaveEditsCommand.
            editor.launchPromotionFlow(new CaptureStepScreen(editor.sdkSession, editor.step, this.index, this.index, 1, editor.edits));
        }
        // This runs even when there is no step, so campaigns are cleared either way.
        editor.dismissAllCampaigns();
    }
}
