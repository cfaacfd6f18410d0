/*
 * Selection shows the main bubble in state 4 on success color and, for cached non-SWT steps of a
 * current walkthrough, the secondary bubble in state 3. Scroll drives the progress tracker from
 * the step, and input events pass user steps to the input view or clear it. Each callback calls
 * the base first.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionClass;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.view.View;

public class WalkthroughState extends BaseBubbleState {
    public final StepSnapshot promotion;

    public WalkthroughState(StepSnapshot promotion) {
        this.promotion = promotion;
    }

    @Override
    public void onSelectionEvent(BubbleLayout layout) {
        super.onSelectionEvent(layout);

        final StateBubbleView mainBubble = layout.getMainBubbleView();
        mainBubble.setVisibility(View.VISIBLE);
        mainBubble.setMainBubbleState(4);
        ViewUtils.applyBackground(mainBubble, createBubbleDrawable(SdkConstants.successColor));

        WMPromotionObject promotionObject = CampaignManager.getInstance().getCurrentPromotionObject();

        if (promotionObject != null) {
            // Unlike PromotionState, the SWT check here reads the step snapshot's class, not the
            // promotion object's.
            if (promotionObject.isWalkthrough() && promotion != null && promotion.isFromCache() && promotion.getCls() != PromotionClass.SWT) {
                final StatusBubbleView walkthroughBubble = layout.getSecondaryBubbleView();
                walkthroughBubble.setVisibility(View.VISIBLE);
                walkthroughBubble.setState(3);
            }
        }
    }

    @Override
    public void onScrollEvent(ProgressTracker tracker) {
        super.onScrollEvent(tracker);

        if (promotion != null) {
            final PromotionClass cls = promotion.getCls();

            if (cls == PromotionClass.SWT) {

                // INVISIBLE replaces the base GONE, so an SWT step keeps the tracker's space in
                // the layout.
                tracker.setVisibility(View.INVISIBLE);
            } else {
                tracker.setVisibility(View.VISIBLE);
                final boolean tracked = promotion.isTracked();
                if (tracked) {
                    // A tracked step resets the tracker before updateProgress, so the progress is
                    // applied to a freshly reset tracker.
                    tracker.reset();
                }
                tracker.updateProgress(promotion);
            }
        }
    }

    @Override
    public void onInputEvent(InputEvent inputEvent) {
        super.onInputEvent(inputEvent);

        if (promotion != null) {
            if (promotion.isFromUser() && promotion.getCls() != PromotionClass.SWT) {
                inputEvent.setStep(promotion);
                inputEvent.refresh();
            } else {
                // Steps not from the user, or of class SWT, clear the input view.
                inputEvent.clear();
            }
        }
    }
}
