/*
 * Delayed main-thread task for a single chosen promotion. It looks up the first id in the registry
 * and stores the result as the owner's promotion. It then either asks for the AutoSteps mode,
 * without Cancel, or shows the promotion directly. Only the first id is read; onBroadcast posts
 * this task only for exactly one id.
 */
package abbi.io.abbisdk;

class LoadPromotionTask implements Runnable {
    private final String[] promotionIds;
    private final PromotionPreviewScreen owner;

    LoadPromotionTask(PromotionPreviewScreen owner, String[] ids) {
        this.owner = owner;
        this.promotionIds = ids;
    }

    @Override
    public void run() {
        owner.promotion = PromotionRegistry.getInstance().findPromotion(promotionIds[0]);
        if (owner.promotion != null) {
            if (owner.promotion.isCampaignHasAutoSteps()) {
                owner.showAutoStepsDialog(false);
            } else {
                owner.showPromotion(owner.promotion, false);
            }
        }
    }
}
