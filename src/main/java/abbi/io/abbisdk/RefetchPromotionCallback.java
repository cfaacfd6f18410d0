/*
 * Handles the result of refetching one promotion for PromotionManager2. On success, the response
 * is handed to handleFetchedPromotion along with the original promotion JSON kept in
 * promotionJson. On failure, the response is logged and the owner's shared fetched counter goes up
 * by one.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Refetches a promotion whose revision changed, keeping its metadata so the result can be merged
 * and saved.
 */
public class RefetchPromotionCallback implements ResultCallback {
    public final PromotionManager2 owner;
    public final JSONObject promotionJson;

    public RefetchPromotionCallback(PromotionManager2 owner, JSONObject promotionJson) {
        this.owner = owner;
        this.promotionJson = promotionJson;
    }

    @Override
    public void onFailure(JSONObject json, Error error) {
        String responseJson = json != null ? json.toString() : "no json";
        SdkLogger.error("getPromotionContent#httpCallCompletedWithError() error. res: " + responseJson);

        // A failure still counts toward the total, so the data-fetched broadcast is not held back
        // by one failed request.
        if(PromotionManager2.getFetchedCounter(owner).incrementAndGet()==PromotionManager2.getPromotionCount(owner)){
            // Only the request whose increment makes the counter equal the promotion count reaches
            // this line. For example, with a count of 3, the failure that takes the counter from 2
            // to 3 sends the broadcast.
            PromotionManager.getInstance().notifyDataFetched();
        }
    }

    @Override
    public void onSuccess(JSONObject json, Map headers) {
        PromotionManager2.handleFetchedPromotion(owner, json, promotionJson, true);
    }
}
