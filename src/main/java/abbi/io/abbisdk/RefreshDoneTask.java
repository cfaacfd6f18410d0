package abbi.io.abbisdk;

/**
 * Main-thread end of a successful refresh. An AutoSteps campaign asks for its mode, with Cancel
 * offered, when the callback allows it; otherwise the promotion is shown.
 */
class RefreshDoneTask implements Runnable {
    private final RefreshCampaignCallback parent;

    RefreshDoneTask(RefreshCampaignCallback parent) {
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
