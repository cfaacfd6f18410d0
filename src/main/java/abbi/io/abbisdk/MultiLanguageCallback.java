/*
 * Ends the translation step of start-up. A failure is only logged. On success the returned map is
 * loaded and, outside active power mode, saved as TRANSLATION_DATA for later cached start-ups.
 * Both paths then call fetchPromotions, so promotions are requested whether or not translations
 * arrived.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

public class MultiLanguageCallback implements ResultCallback {
    public final ActivityTracker2 manager;

    public MultiLanguageCallback(ActivityTracker2 manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(JSONObject jsonObject, Error error) {
        SdkLogger.error("Fetching multi language map - httpCallCompletedWithError");
        ActivityTracker2.fetchPromotionsFor(manager);
    }

    @Override
    public void onSuccess(JSONObject jsonObject, Map headers) {
        SdkLogger.debug("Fetching multi language map - httpCallCompletedWithOk");
        if (jsonObject != null) {
            // A non-null reply also sets the tracker's promotion data to the PromotionManager
            // singleton.
            ActivityTracker2.setPromotionData(manager, PromotionManager.getInstance());
            // load multi-language strings map
            LanguageManager.getInstance().loadTranslations(jsonObject);

            // save the data to storage
            if (!PowerModeManager.getInstance().isActive()) {
                // Nothing is saved while power mode is active, so a cached start-up only reads
                // translations fetched outside it.
                SecuredStorage.getInstance().saveSecuredString("TRANSLATION_DATA", jsonObject.toString());
            }
        }
        ActivityTracker2.fetchPromotionsFor(manager);
    }
}
