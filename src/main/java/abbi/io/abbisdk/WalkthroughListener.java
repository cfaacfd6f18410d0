/*
 * Callback contract for walkthrough progress. WalkthroughController calls it for start, first
 * entry, each played step, transitions, step end, step change and finish, and every method
 * receives the promotion concerned.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;

public interface WalkthroughListener {
    void onStart(PromotionFlow promotionFlow);
    void onFinish(PromotionFlow promotionFlow, String connectedCampaign);
    void onStepChanged(PromotionFlow promotionFlow, PromotionStep step);
    void onStepTransition(PromotionFlow promotionFlow, PromotionStep step, PromotionStep newStep, PromotionViewHolder holder);
    void onEnter(PromotionFlow promotionFlow);
    void onStepEnd(PromotionFlow promotionFlow);

    void onStepPlayed(PromotionFlow promotionFlow);
}
