/*
 * Handles the server reply for a promotion requested through fetchFirstPromotion. On success, the
 * reply goes to the owner's loadPromotionContent and the shared PromotionManager state is
 * refreshed. On failure, the copy cached in the owner's data store is used instead, and state is
 * refreshed only when such a copy exists.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.TriggerSource;

import java.util.Map;

import org.json.JSONObject;

public class FirstPromotionCallback implements ResultCallback {
    public final PromotionManager2 owner;
    public final String promotionId;
    public final TriggerSource sourceType;

    public FirstPromotionCallback(PromotionManager2 owner, String promotionId, TriggerSource sourceType) {
        this.owner = owner;
        this.promotionId = promotionId;
        this.sourceType = sourceType;
    }

    @Override
    public void onFailure(JSONObject json, Error error) {
        SdkLogger.error("Couldn't get promotion: " + promotionId);
        // loadPromotionJson returns null when nothing is stored for the id or the stored text is
        // not valid JSON; then nothing is loaded and no refresh happens.
        JSONObject promoJson = PromotionManager2.loadPromotionJson(owner, promotionId);
        if (promoJson != null) {
            PromotionManager2.processPromotionForOwner(owner, promoJson, promotionId,sourceType);
            PromotionManager.getInstance().refreshState();
        }
    }

    @Override
    public void onSuccess(JSONObject json, Map headers) {
        PromotionManager2.processPromotionForOwner(owner, json, promotionId,sourceType);
        PromotionManager.getInstance().refreshState();
    }
}
