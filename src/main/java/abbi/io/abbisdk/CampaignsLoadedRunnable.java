package abbi.io.abbisdk;

/**
 * Main-thread continuation: simulate must load goals first, any other mode opens preview directly.
 */
public class CampaignsLoadedRunnable implements Runnable {
    public final CampaignsCallback parent;
    public CampaignsLoadedRunnable(CampaignsCallback parent){
        this.parent = parent;
    }
    
    @Override
    public void run() {
        if(this.parent.mode == 2) PowerModeMenu.requestPowerModeGoals(parent.owner);
        else PowerModeMenu.openPowerModeFrom(parent.owner, 1);
    }
}
