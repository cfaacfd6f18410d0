/*
 * Handles a pick from the step menu that showStepMenu builds. The position maps to recapture, add
 * before, add after, save or discard. Afterwards the dialog, campaigns and overlay are cleared.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

public class StepActionClickListener implements DialogInterface.OnClickListener {
    public final WalkthroughEditor editor;
    public final int index;

    public StepActionClickListener(WalkthroughEditor editor, int index) {
        this.editor = editor;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int curIndex = this.index;
        // showStepMenu leaves out "Recapture step" when the current step is not WT, and adding one
        // maps the shorter list back onto the five actions. For example, "Add step after" at
        // position 1 becomes 2.
        if (editor.step == null || !editor.step.isCurrentStepWT()) {
            which += 1;
        }

        if (which == 0) {
            SdkLogger.debug("Recapture step");
            if (editor.step != null) {
                editor.launchPromotionFlow(new CaptureStepScreen(editor.sdkSession, editor.step, index, curIndex, 1, editor.edits));
            }
        } else if (which == 1) {
            SdkLogger.debug("Add step before");
            if (editor.step != null) {
                editor.launchPromotionFlow(new CaptureStepScreen(editor.sdkSession, editor.step, this.index, curIndex, 2, editor.edits));
            }
        } else if (which == 2) {
            SdkLogger.debug("Add step after");
            // Adding after passes index + 1 as the target position: 3 for the step at index 2.
            int nextIndex = curIndex + 1;
            if (editor.step != null) {
                editor.launchPromotionFlow(new CaptureStepScreen(editor.sdkSession, editor.step, this.index, nextIndex, 3, editor.edits));
            }
        } else if (which == 3) {
            SdkLogger.debug("Save all edits");
            editor.saveEdits();
            editor.dismissAllCampaigns();
        } else if (which == 4) {
            SdkLogger.debug("Discard all edits");
            editor.dismissAllCampaigns();
            editor.showUnsavedEditsDialog();
        }
        // These three calls run for every pick, including positions outside 0 to 4.
        dialog.dismiss();
        editor.dismissAllCampaigns();
        editor.dismissOverlay();
    }
}
