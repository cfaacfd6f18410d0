/*
 * Shows a failure dialog on the menu. Mode 2 gets a message that also mentions goals; any other
 * mode gets the plain campaigns message.
 */
package abbi.io.abbisdk;

public class CampaignsErrorRunnable implements Runnable {
    public final CampaignsCallback parent;
    public CampaignsErrorRunnable(CampaignsCallback parent){
        this.parent = parent;
    }
    
    @Override
    public void run() {
        String message = parent.mode == 2 ? "Failed to get campaigns and goals list" :
                "Failed to get campaigns";
        PowerModeMenu.showMessageDialogFrom(parent.owner, message);
    }
}
