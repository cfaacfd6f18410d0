/*
 * Records a campaign id as the starting campaign and passes it to CampaignManager.cancelCampaign.
 * parseInitData later triggers the stored id once the SDK is enabled.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;

public class TriggerCampaignByIdTask implements Runnable {
    public final String campaignId;

    public TriggerCampaignByIdTask(String campaignId) {
        this.campaignId = campaignId;
    }

    @Override
    public void run() {
        SdkLogger.info("ABBI_SDK | Triggered campaign by Id: " + campaignId);
        // An empty id is refused, and so is power mode unless simulate mode is on; in those cases
        // neither the id nor the manager is touched.
        if (TextUtils.isEmpty(campaignId) || (PowerModeManager.getInstance().isPowerModeOn() && !PowerModeManager.getInstance().isSimulateMode())) {
            SdkLogger.error("ABBI_SDK | Error | Can't show campaign with empty trigger or in Power Mode");
            return;
        }

        SdkCore.setStartingCampaignId(campaignId);
        CampaignManager.getInstance().cancelCampaign(campaignId);
    }

}
