package abbi.io.abbisdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Handles the campaigns fetch; mode carries the activity state, 1 preview or 2 simulate.
 */
public class CampaignsCallback implements PromotionsListener {
    public final PowerModeMenu owner;
    public final int mode;
    public CampaignsCallback(PowerModeMenu owner, int mode){
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onSuccess(ArrayList campaignsList) {
        // Stored before posting so the main-thread step sees the new list.
        PromotionRegistry.getInstance().setPromotions(campaignsList);
        Handler mainLoopHandler = new Handler(Looper.getMainLooper());
        mainLoopHandler.post(new CampaignsLoadedRunnable(this));
    }

    @Override
    public void onError(Error error) {
        // a 403 response shows no dialog
        try {
            // A null or missing message still shows the dialog; a non-numeric message throws and
            // is logged with no dialog.
            if (error == null || error.getMessage() == null || Integer.parseInt(error.getMessage()) != 403) {
                Handler mainLoopHandler = new Handler(Looper.getMainLooper());
                mainLoopHandler.post(new CampaignsErrorRunnable(this));
            }
        } catch (Exception e) {
            SdkLogger.error("failed to handle with onCampaignsErrorResponse " + e.getMessage());
        }
    }
}
