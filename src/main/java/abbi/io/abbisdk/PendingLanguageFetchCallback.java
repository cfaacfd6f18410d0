/*
 * Completes the language fetch started by refreshCampaign. Success loads any returned
 * translations, and failure only logs. In both cases the campaign is reloaded with the AutoSteps
 * prompt allowed, so a failed fetch still refreshes with the translations already loaded.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

class PendingLanguageFetchCallback implements ResultCallback {
    private final PromotionPreviewScreen owner;


    PendingLanguageFetchCallback(PromotionPreviewScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure( JSONObject jsonObject,  Error error) {
        SdkLogger.error("Fetching multi language map - httpCallCompletedWithError");
        owner.reloadCampaign(true);
    }

    @Override
    public void onSuccess(JSONObject jsonObject,  Map<String, String> map) {
        SdkLogger.debug("Fetching multi language map - httpCallCompletedWithOk");

        if (jsonObject != null) {
            LanguageManager.getInstance().loadTranslations(jsonObject);
        }

        owner.reloadCampaign(true);
    }
}
