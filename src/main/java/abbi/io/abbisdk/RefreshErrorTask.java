package abbi.io.abbisdk;

/**
 * Main-thread end of a failed refresh. It makes the same choice as RefreshDoneTask for the
 * promotion held before the fetch: the mode dialog for AutoSteps when allowed, otherwise show it.
 */
class RefreshErrorTask implements Runnable {
    private final RefreshCampaignCallback parent;

    RefreshErrorTask(RefreshCampaignCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.owner.promotion != null) {
            if (parent.owner.promotion.isCampaignHasAutoSteps() && parent.showAutoSteps) {
                parent.owner.showAutoStepsDialog(true);
                return;
            }
            parent.owner.showPromotion(parent.owner.promotion, true);
        }
    }
}
