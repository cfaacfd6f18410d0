/*
 * Reports a dismissed campaign to the configured campaign info listener, running on a thread pool
 * after scheduleDismissCallback creates it with the campaign id. The listener is called only when
 * PromotionManager holds a string for the id. That string, and the id's stored long as text, fill
 * the two fields that notifyCampaignPresented leaves null.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.info.WMCampaignInfo;
import abbi.io.abbisdk.model.WMPromotionObject;

import java.util.HashMap;

import org.json.JSONObject;

public class DismissCallbackRunnable implements Runnable {

    public final String campaignId;

    public DismissCallbackRunnable(CampaignManager outer, String campaignId) {
        this.campaignId = campaignId;
    }

    @Override
    public void run() {
        try {
            final ABBI.WMCampaignInfoListener infoListener = SdkConfig.getCampaignInfoListener();
            if (infoListener != null) {

                final JSONObject userSession = UserData.getInstance().toJson();

                final WMCampaignInfo campaignInfoObject;

                if (PromotionManager.getInstance().getString(campaignId) != null) {
                    WMPromotionObject promotionObject = PromotionManager.getInstance().getPromotionById(campaignId);
                    String sdkData = PromotionManager.getInstance().getString(campaignId);

                    campaignInfoObject = new WMCampaignInfo(userSession,
                            sdkData,
                            String.valueOf(PromotionManager.getInstance().getLong(campaignId)),
                            campaignId,
                            (promotionObject != null && promotionObject.getCls() != null ? promotionObject.getCls().getDisplayName() : null),
                            new HashMap<>(UserData.getInstance().getAttributes().getUserAttributes()),
                            new HashMap<>(UserData.getInstance().getAttributes().getSessionAttributes()));

                    infoListener.onCampaignDismissed(campaignInfoObject);
                }
            }
        } catch (Exception e) {
            // Any failure, including one thrown by the listener, is logged and not rethrown into
            // the pool thread.
            SdkLogger.error("failed to call to CampaignListener " + e.getMessage());
        }
    }
}
