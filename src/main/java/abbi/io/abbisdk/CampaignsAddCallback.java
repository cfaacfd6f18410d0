/*
 * Stores fetched campaign labels in the shared promotion cache. Errors are ignored, and the menu
 * passed to the constructor is not kept.
 */
package abbi.io.abbisdk;

import java.util.ArrayList;

public class CampaignsAddCallback implements CampaignLabelsListener {

    @Override
    public void onSuccess(ArrayList promotionsLabels) {
        PromotionRegistry.getInstance().setCachedPromotions(promotionsLabels);
    }

    @Override
    public void onError() {
    }

    public CampaignsAddCallback(PowerModeMenu promotionControllerV2) {
    }
}
