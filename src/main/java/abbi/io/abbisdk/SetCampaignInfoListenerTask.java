/*
 * Stores the campaign info listener in SdkConfig from the SDK queue. If stopSdk ran before the
 * task, the listener is dropped.
 */
package abbi.io.abbisdk;

public class SetCampaignInfoListenerTask implements Runnable {
    public final ABBI.WMCampaignInfoListener listener;

    public SetCampaignInfoListenerTask(ABBI.WMCampaignInfoListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        if(SdkCore.isStopped()) return;

        SdkLogger.info("ABBI_SDK | Campaign info delegate was set");

        SdkConfig.setCampaignInfoListener(listener);
    }
}
