/*
 * Delayed step that starts the walkthrough at the given index and then registers the listener, the
 * same two calls showPromotion makes directly for other step types.
 */
package abbi.io.abbisdk;

class StepOpenTask implements Runnable {
    private final int stepIndex;
    private final PromotionFlow promotion;
    private final WalkthroughListener listener;

    StepOpenTask(PromotionPreviewScreen owner, PromotionFlow flow, int stepIndex, WalkthroughListener listener) {
        this.promotion = flow;
        this.stepIndex = stepIndex;
        this.listener = listener;
    }

    @Override
    public void run() {
        CampaignManager.getInstance().startWalkthrough(promotion, stepIndex);
        CampaignManager.getInstance().setWalkthroughListener(listener);
    }
}
