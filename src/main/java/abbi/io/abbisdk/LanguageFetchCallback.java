/*
 * Completes a language change made in the picker. On success it loads any returned translations
 * and reloads the campaign without the AutoSteps prompt. On failure it only logs, and the campaign
 * is not reloaded.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

class LanguageFetchCallback implements ResultCallback {
    private final LanguageClickListener parent;

    LanguageFetchCallback(LanguageClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onFailure( JSONObject jsonObject,  Error error) {
        SdkLogger.error("Fetching multi language map - httpCallCompletedWithError");
    }

    @Override
    public void onSuccess(JSONObject jsonObject,  Map<String, String> map) {
        SdkLogger.debug("Fetching multi language map - httpCallCompletedWithOk");

            if (jsonObject != null) {
                LanguageManager.getInstance().loadTranslations(jsonObject);
            }

        // Reaches the preview screen through LanguageClickListener, ShowLanguagesTask and
        // LanguagesCallbackImpl.
        parent.parent.parent.owner.reloadCampaign(false);
    }
}
