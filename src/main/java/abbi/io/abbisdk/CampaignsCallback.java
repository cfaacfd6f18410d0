/*
 * Receives the campaign list for one menu and mode and stores it in the registry. It then
 * continues on the main thread with CampaignsLoadedRunnable, or posts CampaignsErrorRunnable when
 * the request fails. Posting to the main looper lets the repository call back from any thread,
 * while dialogs and activities still start on the UI thread.
 */
package abbi.io.abbisdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class CampaignsCallback implements PromotionsListener {
    public final PowerModeMenu owner;
    public final int mode;
    public CampaignsCallback(PowerModeMenu owner, int mode){
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onSuccess(ArrayList campaignsList) {
        // The registry is filled before the follow-up is posted, so the next step finds the list
        // already stored.
        PromotionRegistry.getInstance().setPromotions(campaignsList);
        Handler mainLoopHandler = new Handler(Looper.getMainLooper());
        mainLoopHandler.post(new CampaignsLoadedRunnable(this));
    }

    @Override
    public void onError(Error error) {
        // a 403 response shows no dialog
        try {
            // Only a "403" message is suppressed; any other error, null or not, shows the dialog.
            if (error == null || !"403".equals(error.getMessage())) {
                Handler mainLoopHandler = new Handler(Looper.getMainLooper());
                mainLoopHandler.post(new CampaignsErrorRunnable(this));
            }
        } catch (Exception e) {
            SdkLogger.error("failed to handle with onCampaignsErrorResponse " + e.getMessage());
        }
    }
}
