/*
 * Continues after the campaigns load. Simulate mode first fetches goals before the activity opens;
 * any other mode opens the activity directly in preview state.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

public class CampaignsLoadedRunnable implements Runnable {
    public final CampaignsCallback parent;
    public CampaignsLoadedRunnable(CampaignsCallback parent){
        this.parent = parent;
    }
    
    @Override
    public void run() {
        if(this.parent.mode == WMPromotionsActivity.STATE_SIMULATE) PowerModeMenu.requestPowerModeGoals(parent.owner);
        else PowerModeMenu.openPowerModeFrom(parent.owner, WMPromotionsActivity.STATE_PREVIEW);
    }
}
