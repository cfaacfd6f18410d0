/*
 * Got it button of the Edit with Caution dialog. It records in the session settings that the
 * caution was shown, so EditWalkthroughListener and showSimulateOptions skip it next time, then
 * opens the step edit actions. Failures are only logged.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.content.DialogInterface;

class EditCautionListener implements DialogInterface.OnClickListener {
    private final PromotionPreviewScreen owner;
    private final Context context;

    EditCautionListener(PromotionPreviewScreen owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            owner.sdkSession.getSettings().setCautionShown(true);
            dialog.dismiss();
            owner.showStepActions(context);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
