/*
 * Edit Walk-thru button of the can't-find-step dialog. An active published walkthrough first gets
 * the published warning. Otherwise the edit caution is shown, until its settings flag is set.
 * After that the click goes straight to the step edit actions.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.content.DialogInterface;

class EditWalkthroughListener implements DialogInterface.OnClickListener {
    private final PromotionPreviewScreen owner;
    private final Context context;

    EditWalkthroughListener(PromotionPreviewScreen owner, Context context) {

        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.isCurrentWalkthroughActive()) {
            owner.showPublishedDialog(context);
        } else if (!owner.sdkSession.getSettings().isCautionShown()) {
            owner.showEditCaution(context);
        } else {
            owner.showStepActions(context);
        }
    }
}
