/*
 * Final step of starting simulate. It converts the fetched goals into pending screen items, stores
 * them in the registry and opens the activity in simulate state. A failure whose message is
 * anything other than "403" posts a simulate error dialog to the main thread.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class GoalsCallback implements GoalsListener {
    public final PowerModeMenu owner;
    public GoalsCallback(PowerModeMenu owner){
        this.owner = owner;
    }
    @Override
    public void onSuccess(List goals) {
        List pendingItems = ScreenObject.fromGoals(goals);
        PromotionRegistry.getInstance().setPendingItems(pendingItems);
        // The pending items are set before the activity opens so that it can read them. This call
        // runs on the repository's callback thread and is not posted to the main looper.
        PowerModeMenu.openPowerModeFrom(owner, WMPromotionsActivity.STATE_SIMULATE);
    }

    @Override
    public void onError(Error error) {
        // a 403 response shows no dialog
        try {
            // Only a "403" message is suppressed; any other error, null or not, shows the dialog.
            if (error == null || !"403".equals(error.getMessage())) {
                Handler mainLoopHandler = new Handler(Looper.getMainLooper());
                mainLoopHandler.post(new SimulateErrorRunnable(this));
            }
        } catch (Exception e) {
            SdkLogger.error("failed to handle with onPowerModeApiGoalsErrorResponse " + e.getMessage());
        }
    }
}
