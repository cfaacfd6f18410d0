/*
 * Replays a campaign trigger that arrived before promotions were ready. When the data fetched
 * broadcast comes and a pending key is stored, it triggers that key with its deep link and then
 * clears both.
 */
package abbi.io.abbisdk;

import android.os.Bundle;

public class DataFetchedReceiver implements BroadcastListener {
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBroadcast(String key, Bundle extras) {
        try {
            if (key.equals("walkme.sdk.DATA_FETCHED") && SdkCore.getPendingCampaignKey() != null) {
                // The key and link are read and handed to the queued trigger task before they are
                // cleared, so clearing them does not affect that trigger.
                SdkCore.triggerCampaignByKey(SdkCore.getPendingCampaignKey(), SdkCore.getPendingDeepLink());
                SdkCore.setPendingCampaignKey(null);
                SdkCore.setPendingDeepLink(null);
            }
        } catch (Exception ee) {
            SdkLogger.error("error handle broadcast Event " + ee);
        }

    }
}
