/*
 * Tears down the running session's managers and user data, then requests the app data again;
 * restartSdk runs it on the serial executor. Two guards can refuse the restart: an enforced delay
 * within the first 30 seconds of the session, and power mode unless simulate mode is on.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.WebViewJsBridge;

import android.app.Activity;
import android.util.Log;

public class RestartSdkTask implements Runnable {
    public final boolean enforceDelay;

    public RestartSdkTask(boolean enforceDelay){
        this.enforceDelay = enforceDelay;
    }


    @Override
    public void run() {
        try {
                // Example: with enforceDelay true and a session duration of 12 the task returns
                // here. With enforceDelay false, as SetLanguageTask passes, the session age is
                // ignored.
                if (UserData.getInstance().getSessionDuration() < 30 && enforceDelay) {
                    Log.d(ABBI.class.getName(), "ABBI_SDK | Error | Restart SDK is possible only after 30 seconds from app start");
                    return;
                }

                if (PowerModeManager.getInstance().isPowerModeOn() && !PowerModeManager.getInstance().isSimulateMode()) {
                    Log.d(ABBI.class.getName(), "ABBI_SDK | Error | Can't restart SDK when power mode is on");
                } else {
                    Log.i(ABBI.class.getName(), "ABBI_SDK | Restarting SDK");
                    // Campaigns, sampling, timers, language, user data, events, goals and
                    // promotions are reset before refreshAppData runs, so the new data is parsed
                    // into reset state rather than mixed with the old session.
                    CampaignManager.getInstance().resetState();
                    ImpressionTracker.getInstance().stopSampling();
                    ActivityTracker2.getInstance().stopTimers();
                    ActivityTracker2.getInstance().resetActivityTracker();
                    LanguageManager.reset();
                    UserData.reset();
                    EventManager.resetInstance();
                    GoalsManager.resetInstance();
                    PromotionManager.getInstance().releaseStore();
                    PowerModeManager.getInstance().reset();
                    if (SdkConfig.isDebugMode())
                        WebViewJsBridge.getInstance().resetBridge();
                    ElementStateManager.reinitialize();
                    // The tracker is left with no current activity after the reset.
                    ActivityTracker2.getInstance().setCurrentActivity((Activity) null);
                    SdkCore.refreshAppData();
                    ImpressionTracker.getInstance().clearCounter();
                }
            } catch (Exception ee) {
            SdkLogger.error("failed to restart abbi " + ee.getMessage());
        }
    }
}
