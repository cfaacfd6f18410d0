/*
 * Receives the outcome of a click that PromotionClickHandler handled for one campaign;
 * onCtaClicked creates it with the click's start time. Next and previous move a running
 * walkthrough after tracking the step event and destroying the current view. A handled action
 * tears down all state, tracks the action and may remove the campaign from the store. An opened
 * action tracks the action but only destroys the current view. Both of these schedule the dismiss
 * callback when a campaign info listener is configured.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.PromotionClickHandler.ClickListener;
import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;

public class PromotionCallback implements ClickListener {

    public final CampaignManager outer;
    public final WMPromotionObject promotion;
    public final long startTime;

    public PromotionCallback(CampaignManager outer, WMPromotionObject promotion, long startTime) {
        this.outer = outer;
        this.promotion = promotion;
        this.startTime = startTime;
    }

    @Override
    public void onStepNext() {
        if (promotion.isWalkthrough()) {
            try {
                if (outer.walkthroughPlayer != null) {
                    PromotionFlow promotionWT = (PromotionFlow) promotion;
                    PromotionStep step = outer.walkthroughPlayer.getCurrentStep();

                    if (step != null) {
                        // The step event type is 1 for a step marked auto-played and 0 otherwise.
                        int type = 0;
                        if (step.getPromotionEventsData().isAutoPlayed()) {
                            type = 1;
                        }
                        PromotionEventTracker.trackStepEvent(promotionWT, step, outer.walkthroughPlayer.getPreviousStep(), type);
                    }
                }
            } catch (Exception e) {
            }

            outer.clearCurrentViewState();

            // Advancing needs a live player. Tracking failures above are ignored and never stop
            // the move.
            if (outer.walkthroughPlayer != null) {
                outer.walkthroughPlayer.advanceOrFinish();
            }
        }
    }

    @Override
    public void onStepPrevious() {
        if (promotion.isWalkthrough()) {
            try {
                if (outer.walkthroughPlayer != null) {
                    PromotionEventTracker.trackStepEvent((PromotionFlow) promotion, outer.walkthroughPlayer.getCurrentStep(), outer.walkthroughPlayer.getPreviousStep(), 0);
                }
            } catch (Exception e) {
            }

            outer.clearCurrentViewState();

            if (outer.walkthroughPlayer != null) {
                // goBack is used instead of advanceOrFinish, and the step event is still tracked
                // with type 0.
                outer.walkthroughPlayer.goBack();
            }
        }
    }

    @Override
    public void onHandled(String action) {
        try {
            if (promotion.isWalkthrough() && outer.walkthroughPlayer != null) {
                PromotionEventTracker.trackStepEvent((PromotionFlow) promotion, outer.walkthroughPlayer.getCurrentStep(), outer.walkthroughPlayer.getPreviousStep(), 0);
            }
        } catch (Exception e) {
            SdkLogger.error("Failed to send Step Clk " + e.getMessage());
        }

        // A close action on a showing launcher removes the launcher here, because resetState below
        // leaves launchers alone.
        if (outer.launcherView != null) {
            outer.handleCloseAction(action, promotion);
        }

        outer.resetState();

        PromotionEventTracker.trackAction(promotion, startTime, action);

        if (!promotion.getPromotionEventsData().isPreview() && (action.equals("abbi://never") || action.equals("abbi://maybe"))) {
            PromotionManager.getInstance().removeFromStore(promotion.getPromotionId());
        }

        if (SdkConfig.getCampaignInfoListener() != null) {
            // Notify the dismissal listener
            outer.scheduleDismissCallback(promotion.getPromotionId());
        }
    }

    @Override
    public void onPromotionOpened(String action) {
        try {
            if (promotion.isWalkthrough() && outer.walkthroughPlayer != null) {
                PromotionEventTracker.trackStepEvent((PromotionFlow) promotion, outer.walkthroughPlayer.getCurrentStep(), outer.walkthroughPlayer.getPreviousStep(), 0);
            }
        } catch (Exception e) {
            SdkLogger.error("Failed to send Step Clk " + e.getMessage());
        }

        // Unlike onHandled, no state is reset here. The walkthrough player and currentPromotion
        // are kept, and only the current view is destroyed.
        PromotionEventTracker.trackAction(promotion, startTime, action);
        outer.clearCurrentViewState();

        if (SdkConfig.getCampaignInfoListener() != null) {
            // Notify the dismissal listener
            outer.scheduleDismissCallback(promotion.getPromotionId());
        }
    }
}
