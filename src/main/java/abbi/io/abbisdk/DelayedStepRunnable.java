/*
 * Defers playing a ready walkthrough step. onStepTransition posts it to the main looper with a 300
 * ms delay, and it then calls playStep with the stored flow and holder.
 */
package abbi.io.abbisdk;

public class DelayedStepRunnable implements Runnable {

    public final CampaignManager outer;

    public final PromotionViewHolder step;
    public final PromotionFlow promotion;

    public DelayedStepRunnable(CampaignManager outer, PromotionFlow promotion, PromotionViewHolder step) {
        this.outer = outer;
        this.promotion = promotion;
        this.step = step;
    }

    @Override
    public void run() {
        outer.playStep(promotion, step);
    }
}
