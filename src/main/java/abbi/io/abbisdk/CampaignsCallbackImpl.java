/*
 * Receives the fetched promotions for the preview list and stores them in the promotion registry.
 * It then posts a task to the main thread that opens the campaigns screen. Errors whose message is
 * not exactly "403" post a task that shows a failure dialog; a "403" message is dropped silently.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

class CampaignsCallbackImpl implements PromotionsListener {

    /**
     * Read by OpenCampaignsTask and CampaignsErrorTask to reach the preview screen.
     */
    final PromotionPreviewScreen owner;


    CampaignsCallbackImpl(PromotionPreviewScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ArrayList<WMPromotionObject> promotions) {
        PromotionRegistry.getInstance().setPromotions(promotions);

        new Handler(Looper.getMainLooper()).post(new OpenCampaignsTask(this));
    }

    @Override
    public void onError(Error error) {

        try {
            if (error != null && error.getMessage() != null) {
                if ("403".equals(error.getMessage())) {
                    return;
                }
            }

            new Handler(Looper.getMainLooper()).post(new CampaignsErrorTask(this));
        } catch (Exception e) {
            SdkLogger.error("failed to handle with onCampaignsErrorResponse " + e.getMessage());
        }
    }
}
