/*
 * OK button of the Go to Step dialog. It turns the picker's one-based value into the owner's
 * zero-based stepIndex and reloads the campaign without the AutoSteps prompt.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;
import android.widget.NumberPicker;

class GoToStepClickListener implements DialogInterface.OnClickListener {
    private final PromotionPreviewScreen owner;
    private final NumberPicker picker;

    GoToStepClickListener(PromotionPreviewScreen owner, NumberPicker picker) {
        this.owner = owner;
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The picker runs from 1 to the step count, so picking 3 sets stepIndex to 2.
            owner.stepIndex = picker.getValue() - 1;
            owner.reloadCampaign(false);

            dialog.dismiss();
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
