/*
 * Handles a pick in the AutoSteps mode list. Item 0 clears the owner's autoPlay flag and item 1
 * sets it; then the dialog closes and the owner's promotion, if there is one, is shown again.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;

class AutoStepsModeListener implements DialogInterface.OnClickListener {
    private final boolean autoPlay;
    private final PromotionPreviewScreen owner;

    AutoStepsModeListener(PromotionPreviewScreen owner, boolean autoPlay) {
        this.owner = owner;
        this.autoPlay = autoPlay;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                owner.autoPlay = false;
                break;

            case 1:
                owner.autoPlay = true;
                break;
        }

        dialog.dismiss();

        if(owner.promotion != null){
            // The second argument is the constructor flag, which is showAutoStepsDialog's
            // cancelable value; the choice made above reaches showPromotion through
            // owner.autoPlay.
            owner.showPromotion(owner.promotion, autoPlay);
        }
    }
}
