/*
 * Handles a pick in the step edit menu and opens the capture screen for it. When the menu lost its
 * recapture item, the index is shifted up by one so each case matches the full list of recapture,
 * add before and add after. Recapture sets mode 1, add before sets mode 2, and add after sets mode
 * 3 with the position one past the step. SWT promotions ignore the choice and use the step itself
 * with mode 1.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.DialogInterface;

class StepActionListener implements DialogInterface.OnClickListener {
    private final int stepIndex;
    private final PromotionPreviewScreen owner;

    StepActionListener(PromotionPreviewScreen owner, int stepIndex) {
        this.owner = owner;
        this.stepIndex = stepIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int position, mode;
        WMPromotionObject promotionObject;

        try {
            position = stepIndex;
            mode = 0;
            promotionObject = owner.promotion;
            if (promotionObject != null) {
                if (!promotionObject.isCurrentStepWT()) {
                    // Example: without recapture, tapping the first item, add before, turns which
                    // 0 into 1 and gives mode 2.
                    which++;
                }
                switch (which) {
                    // An index outside 0 to 2 keeps mode 0 and the step's own position.
                    default:
                        break;

                    case 0:
                        SdkLogger.debug("Recapture step");
                        mode = 1;
                        break;

                    case 1:
                        SdkLogger.debug("Add step before");
                        mode = 2;
                        break;

                    case 2:
                        SdkLogger.debug("Add step after");
                        // With stepIndex 4 the new step goes at position 5.
                        position++;
                        mode = 3;
                        break;
                }
            }

            dialog.dismiss();
            if (owner.promotion != null) {
                if (owner.promotion.isSWT()) {
                    owner.launchPromotionFlow(new CaptureStepScreen(owner.sdkSession, (PromotionFlow) owner.promotion, stepIndex, stepIndex, 1, null));
                } else {
                    owner.launchPromotionFlow(new CaptureStepScreen(owner.sdkSession, (PromotionFlow) owner.promotion, stepIndex, position, mode, null));
                }
                // Shown campaigns are dismissed after the capture screen has been launched.
                owner.dismissAllCampaigns();
            }

        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
