/*
 * Receives the campaign label list from the repository and stores it in the promotion registry;
 * errors are ignored.
 */
package abbi.io.abbisdk;

import java.util.ArrayList;

class CampaignListCallbackImpl implements CampaignLabelsListener {

    CampaignListCallbackImpl(PromotionPreviewScreen owner) {
    }

    @Override
    public void onSuccess(ArrayList campaigns) {
        PromotionRegistry.getInstance().setItems(campaigns);
    }

    @Override
    public void onError() {

    }
}
