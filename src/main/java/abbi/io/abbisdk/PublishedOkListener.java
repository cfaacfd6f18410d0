/*
 * OK button of the published-walkthrough warning. It closes the warning and continues to the step
 * edit actions with the context the warning was built on; failures are only logged.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.content.DialogInterface;

class PublishedOkListener implements DialogInterface.OnClickListener {
    private final PromotionPreviewScreen owner;
    private final Context context;

    PublishedOkListener(PromotionPreviewScreen owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            owner.showStepActions(context);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
