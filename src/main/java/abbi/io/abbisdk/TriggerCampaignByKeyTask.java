/*
 * Fires a campaign by its group key on the SDK queue. If promotions aren't ready, the key and deep
 * link are parked in SdkCore for DataFetchedReceiver to replay. Otherwise the first promotion in
 * the key's group is started: through a safestart action when a deep link is given, or as a direct
 * API trigger when not. Empty keys, unknown keys and power mode outside simulate mode are refused
 * with a log.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.TriggerSource;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

public class TriggerCampaignByKeyTask implements Runnable {
    public final String campKey;
    public final String deepLink;

    public TriggerCampaignByKeyTask(final String campKey, final String deepLink) {
        this.campKey = campKey;
        this.deepLink = deepLink;
    }

    @Override
    public void run() {
        SdkLogger.info("ABBI_SDK | Triggered campaign with key: " + campKey);
        try{
            // Only one pending trigger is kept, so a second call before the data arrives
            // overwrites the first key and link.
            if (!PromotionManager.getInstance().isStoreReady()) {
                SdkLogger.debug("Downloading Promotions, Can't show promotion yet");
                SdkCore.setPendingCampaignKey(campKey);
                SdkCore.setPendingDeepLink(deepLink);
                return;
            }
            // Power mode blocks triggers unless simulate mode is on.
            if (!TextUtils.isEmpty(campKey) && (!PowerModeManager.getInstance().isPowerModeOn() || PowerModeManager.getInstance().isSimulateMode())) {
                if (!PromotionManager.getInstance().getPromotionsByGroup(campKey).isEmpty()) {
                    List<String> campaigns = PromotionManager.getInstance().getPromotionsByGroup(campKey);
                    if (!campaigns.isEmpty()) {
                        if (!TextUtils.isEmpty(deepLink)) {
                            SdkLogger.info("Campaign %s triggered with key %s with deep link %s", campaigns.get(0), campKey, deepLink);
                            JSONObject urlJson = new JSONObject();
                            urlJson.put("promotion_id", campaigns.get(0));
                            urlJson.put("url", deepLink);
                            PromotionClickHandler.handlePendingPromotionAction("abbi://safestart/" + JsonParser.encode(urlJson.toString()), TriggerSource.TRIGGER_API, "", "");
                        } else {
                            SdkLogger.info("Campaign %s triggered with key %s", campaigns.get(0), campKey);
                            // Without a link, the first promotion is set as an API trigger with
                            // empty extra fields.
                            CampaignManager.getInstance().setTrigger(campaigns.get(0), TriggerSource.TRIGGER_API, "", "", null);
                        }
                    }


                } else {
                    SdkLogger.error("ABBI_SDK | Error | Can't show campaign with key " + campKey + " because key does not exist");

                }
            } else {
                SdkLogger.error("ABBI_SDK | Error | Can't show campaign with empty trigger");
            }
        } catch (Exception e) {
            // Any failure, such as a JSON error, is logged at info level and the trigger is
            // dropped.
            SdkLogger.info("ABBI_SDK | Error | Failed to launch trigger API campaign with key " + campKey);
        }
    }
}
