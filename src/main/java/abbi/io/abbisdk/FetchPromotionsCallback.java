/*
 * Handles the result of the promotion request. On success it shows the simulate dialog for the
 * response, stores the response in the PromotionManager singleton as the tracker's promotion data,
 * and starts the session timer. On failure it logs the error body, resets any promotion data
 * already held, and still starts the session timer. Both paths share the tracker passed to the
 * constructor.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

public class FetchPromotionsCallback implements ResultCallback {
    public final ActivityTracker2 manager;

    public FetchPromotionsCallback(ActivityTracker2 manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(JSONObject jsonObject, Error errorCode) {
        SdkLogger.error("httpCallCompletedWithError() promotion request went wrong. error: " + (jsonObject != null ? jsonObject : new JSONObject()).toString());
        // Promotion data can be absent on failure, for example before any fetch has succeeded, so
        // the reset is guarded.
        if (ActivityTracker2.getPromotionData(manager) != null) {
            ActivityTracker2.getPromotionData(manager).resetStore();
        }
        // The timer starts on failure too, so a failed request does not hold back the session.
        ActivityTracker2.startSessionTimerFor(manager);
    }

    @Override
    public void onSuccess(JSONObject response, Map headers) {
        // The dialog is handed the raw response before the promotion data is replaced below.
        ActivityTracker2.showSimulateDialogFor(manager, response);
        CampaignManager.getInstance();
        // init promo data from the server new data
        ActivityTracker2.setPromotionData(manager, PromotionManager.getInstance());
        ActivityTracker2.getPromotionData(manager).setPromoData2(response, false);
        // and start the session after getting the promotion data
        ActivityTracker2.startSessionTimerFor(manager);
    }
}
