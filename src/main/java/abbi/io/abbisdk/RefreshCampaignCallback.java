/*
 * Receives the result of reloadCampaign's fetch and removes the loader before anything else. On
 * success, the fetched copy with the same id as the previewed promotion replaces it in the
 * registry and on the owner, and RefreshDoneTask continues on the main thread. On an error whose
 * message is not exactly "403", a failure toast appears and RefreshErrorTask continues with the
 * promotion already held.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

class RefreshCampaignCallback implements PromotionsListener {
    /**
     * Whether an AutoSteps campaign should ask for its mode before being shown.
     */
    final boolean showAutoSteps;
    final PromotionPreviewScreen owner;

    RefreshCampaignCallback(PromotionPreviewScreen owner, boolean showDialog) {
        this.owner = owner;
        this.showAutoSteps = showDialog;
    }

    @Override
    public void onSuccess(ArrayList<WMPromotionObject> promotions) {
        owner.removeLoaderFragment();
        for (WMPromotionObject inner_promotion : promotions) {
            // The first fetched promotion with an equal id wins and ends the loop; with no match,
            // or no promotion held, the owner keeps its current object.
            if (owner.promotion != null && inner_promotion.getPromotionId().equals(owner.promotion.getPromotionId())) {
                PromotionRegistry.getInstance().updatePromotion(inner_promotion);
                owner.promotion = inner_promotion;
                break;
            }
        }
        new Handler(Looper.getMainLooper()).post(new RefreshDoneTask(this));
    }

    @Override
    public void onError(Error error) {
        owner.removeLoaderFragment();
        try {
            if (error != null && error.getMessage() != null) {
                if ("403".equals(error.getMessage())) {
                    // A "403" message stops here, with the loader already gone and nothing shown.
                    return;
                }
            }

            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(new RefreshFailedToast(this));
            }

            new Handler(Looper.getMainLooper()).post(new RefreshErrorTask(this));
        } catch (Exception e) {
            SdkLogger.error("failed to handle with onCampaignsErrorResponse " + e.getMessage());
        }
    }
}
