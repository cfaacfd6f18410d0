/*
 * Main-thread task that tells the user, through the owner's info dialog, that fetching campaigns
 * failed.
 */
package abbi.io.abbisdk;

class CampaignsErrorTask implements Runnable {
    private final CampaignsCallbackImpl parent;

    CampaignsErrorTask(CampaignsCallbackImpl parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.owner.showInfoDialog("Failed to get campaigns");
    }
}
