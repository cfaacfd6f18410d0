/*
 * Stores the analytics listener in SdkConfig from the SDK queue. If stopSdk ran before the task,
 * the listener is dropped.
 */
package abbi.io.abbisdk;

public class SetAnalyticsListenerTask implements Runnable {
    public final WMListeners.WMAnalyticsListener listener;

    public SetAnalyticsListenerTask(WMListeners.WMAnalyticsListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if(SdkCore.isStopped()) return;

        SdkLogger.info("ABBI_SDK | Analytics Listener was set" );
        SdkConfig.setAnalyticsListener(listener);
    }
}
