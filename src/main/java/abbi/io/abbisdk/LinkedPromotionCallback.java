/*
 * Handles the server reply for a promotion fetched through fetchLinkedPromotion, reached from a
 * link in another promotion's content. Success passes the reply to the owner's
 * loadPromotionContent. Failure logs and falls back to the cached copy, if any. It never refreshes
 * PromotionManager, which is what sets it apart from FirstPromotionCallback.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.TriggerSource;

import java.util.Map;

import org.json.JSONObject;

public class LinkedPromotionCallback implements ResultCallback {
    public final PromotionManager2 owner;
    public final String promotionId;
    public final TriggerSource sourceType;

    public LinkedPromotionCallback(PromotionManager2 owner, String promotionId, TriggerSource sourceType) {
        this.owner = owner;
        this.promotionId = promotionId;
        this.sourceType = sourceType;
    }

    @Override
    public void onFailure(JSONObject json, Error error) {
        SdkLogger.error("Couldn't get promotion: " + promotionId);
        // A null result means no cached copy or an unparsable one; the promotion is then dropped
        // for this fetch.
        JSONObject fallback = PromotionManager2.loadPromotionJson(owner, promotionId);
        if (fallback != null) {
            PromotionManager2.processPromotionForOwner(owner, fallback, promotionId,sourceType);
        }
    }

    @Override
    public void onSuccess(JSONObject json, Map headers) {
        PromotionManager2.processPromotionForOwner(owner, json, promotionId,sourceType);
    }
}
