/*
 * Static public facade for the SDK: ABBI keeps no state of its own, and every method forwards
 * directly to a static SdkCore call. Startup goes through one of the start overloads. They take
 * either a WMStartOptions object, or an app key and secret together with an Activity, an
 * Application, or an Application plus a self-hosted URL. The nested interfaces are the callbacks a
 * host app implements to be told when a campaign is presented, acted on or dismissed.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.info.WMCampaignInfo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

public class ABBI {

    public static void clearPrivateUserAttributes() {
        SdkCore.clearPrivateAttributes();
    }

    public static void dismissCampaign() {
        SdkCore.dismissCampaign();
    }

    @Nullable
    public static Application getApp() {
        return SdkCore.resolveApplication();
    }

    /**
     * Passes true to restartSdk; the meaning of that flag is decided inside SdkCore.
     */
    public static void restart() {
        SdkCore.restartSdk(true);
    }

    /**
     * Always tags the goal with the source string "API"; goalName and params pass through
     * unchanged.
     */
    public static void sendGoal(String goalName, Map params) {
        SdkCore.sendGoal(goalName, params, "API");
    }

    /**
     * Synchronized with a null check so only the first context is kept: once SdkCore can resolve
     * an Application, later calls are ignored instead of replacing it.
     */
    public static synchronized void setApp(Context context) {
        if (SdkCore.resolveApplication() == null) {
            SdkCore.setApplicationContext(context);
        }
    }

    public static void setCampaignInfoListener(ABBI.WMCampaignInfoListener info) {
        SdkCore.setCampaignInfoListener(info);
    }

    public static void setEventsFilter(List events) {
        SdkCore.setEventFilters(events);
    }

    /**
     * Takes the same raw int that the four-argument start derives from ABBIFlags.getValue().
     */
    public static void setFlag(int flag) {
        SdkCore.applyInternalMode(flag);
    }

    public static void setLanguage(String lang) {
        SdkCore.setLanguage(lang);
    }

    public static void setPrivateUserAttribute(String key, Object value) {
        SdkCore.setPrivateAttribute(key, value);
    }

    public static void setPrivateUserAttributes(Map params) {
        SdkCore.setPrivateAttributes(params);
    }

    public static void setScreenID(String screenID) {
        SdkCore.setScreenId(screenID);
    }

    public static void setUserAttribute(String key, @Nullable Object value) {
        SdkCore.setUserAttribute(key, value);
    }

    public static void setUserAttributes(Map params) {
        SdkCore.setUserAttributes(params);
    }

    public static void setUserId(String userId) {
        SdkCore.setUserId(userId);
    }

    public static void setWMAnalyticsListener(WMListeners.WMAnalyticsListener listener) {
        SdkCore.setAnalyticsListener(listener);
    }

    public static void start(WMStartOptions options) {
        SdkCore.applyStartOptions(options);
    }

    /**
     * The mode is applied first, so SdkCore already holds it when startSdkWithApplication is
     * called.
     */
    public static void start(String appKey, String appSecret, ABBIFlags mode, Application app) {
        SdkCore.applyInternalMode(mode.getValue());
        SdkCore.startSdkWithApplication(appKey, appSecret, app);
    }

    public static void start(String appKey, String appSecret, Activity currentActivity) {
        SdkCore.startSdkWithActivity(appKey, appSecret, currentActivity);
    }

    public static void start(String appKey, String appSecret, Application app) {
        SdkCore.startSdkWithApplication(appKey, appSecret, app);
    }

    public static void start(String appKey, String appSecret, String selfHostedUrl, Application app) {
        SdkCore.startSdkWithSelfHostedUrl(appKey, appSecret, selfHostedUrl, app);
    }

    public static void stop() {
        SdkCore.stopSdk();
    }


    /**
     * Goes through triggerCampaignWithoutLink; calling the two-argument form with a null deepLink
     * still uses triggerCampaignIfNotStopped instead.
     */
    public static void trigger(String campaignName) {
        SdkCore.triggerCampaignWithoutLink(campaignName);
    }

    public static void trigger(String campaignName, String deepLink) {
        SdkCore.triggerCampaignIfNotStopped(campaignName, deepLink);
    }

    /**
     * Passed as the last argument of onCampaignAction, giving the host a way to report back
     * through onActionCompleted.
     */
    public interface WMCampaignActionListener {
        void onActionCompleted(Object callbackRef);
    }

    /**
     * Implemented by the host and registered through setCampaignInfoListener or
     * WMStartOptions.setCampaignInfoListener, the latter holding it only weakly.
     */
    public interface WMCampaignInfoListener {
        void onCampaignAction(WMCampaignInfo campaignInfo, String actionType, String[] actionArgs, WMCampaignActionListener actionListener);

        void onCampaignDismissed(WMCampaignInfo campaignInfo);

        void onCampaignPresented(WMCampaignInfo campaignInfo);
    }

}
