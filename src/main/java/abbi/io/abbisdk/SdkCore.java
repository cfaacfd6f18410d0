/*
 * Static core that the public API calls go through. Most setters wrap their work in a Runnable and
 * hand it to postTask, which defers the task while the API key is "-1" and otherwise runs it on
 * the serial executor. Starting runs startSdkWithApplication, then StartSdkTask, then initSdk and
 * fetchAppData; that fetch's callback feeds parseInitData, which either starts tracking and
 * completeStartup or shuts tracking down. The static flags started and stopped, shared with the
 * task classes, decide whether start, restart, stop and some triggers go ahead.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Static entry points of the SDK: start, stop, restart, user data and campaign triggers.
 */
public abstract class SdkCore {

    /**
     * Campaign key and deep link requested while promotions were still downloading.
     * They are triggered again when the data fetched broadcast arrives.
     */
    public static String pendingCampaignKey;
    public static String pendingDeepLink;

    /**
     * Set by TriggerCampaignByIdTask and read by parseInitData, which triggers that promotion once
     * the app data says the SDK is enabled.
     */
    public static String startingCampaignId;

    /**
     * Set true by initSdk and false by stopSdk. While it is true and stopped is false,
     * startSdkWithApplication returns at once.
     */
    public static boolean started = false;

    /**
     * Activity lifecycle callbacks that forward to the activity tracker
     */
    public static ActivityCallbackForwarder lifecycleCallbacks;

    /**
     * The current application
     */
    public static volatile Application appKey;

    //Controls if SDK was stopped by api call
    public static boolean stopped = false;

    /**
     * Receiver for the data fetched broadcast. initSdk unregisters the previous receiver before
     * registering a new one, so repeated starts keep a single registration.
     */
    public static BroadcastListener dataFetchedListener;

    /**
     * Guards the reflection lookup in resolveApplication, so only one thread fills appKey.
     */
    public static final Object initLock = new Object();

    public static boolean isStopped() {
        return stopped;
    }

    public static boolean setStopped(boolean forceStop) {
        return stopped = forceStop;
    }

    public static String setStartingCampaignId(String campaignId) {
        return startingCampaignId = campaignId;
    }

    public static String getPendingCampaignKey(){
        return pendingCampaignKey;
    }

    public static String setPendingCampaignKey(String pendingCampaignKey){
        return SdkCore.pendingCampaignKey = pendingCampaignKey;
    }

    public static String getPendingDeepLink(){
        return pendingDeepLink;
    }

    public static String setPendingDeepLink(String pendingDeepLink){
        return SdkCore.pendingDeepLink = pendingDeepLink;
    }

    /**
     * Deferred tasks are released by flushPendingTasks in startSdkWithApplication before
     * StartSdkTask is queued.
     */
    public static void postTask(Runnable task) {
        // deferred while no app key is set, otherwise run serially
        if (SdkConfig.getApiKey().equals("-1")) {
            ThreadPools.deferTask(task);
        } else {
            ThreadPools.executeSerial(task);
        }
    }

    /**
     * Only 0 (QA) and 1111 (STAGING) fall through to set the API environment. 1739 turns on SDK
     * logs and 1578 turns on debug mode, both returning early; any other value changes nothing.
     */
    public static void applyInternalMode(int appType) {
        String env;
        switch (appType) {
            case 0:
                env = "QA";
                break;
            case 1111:
                env = "STAGING";
                break;
            case 1739:
                SdkLogger.debugEnabled = true;
                SdkLogger.info("ABBI_SDK | Logs enabled");
                return;
            case 1578:
                SdkConfig.setDebugMode(true);
                return;
            default: // nothing to do for other modes
                return;
        }

        ApiClient.setEnvironment(env);
    }

    public static void setCampaignInfoListener(final ABBI.WMCampaignInfoListener listener) {
        postTask(new SetCampaignInfoListenerTask(listener));
    }


    public static void setAnalyticsListener(final WMListeners.WMAnalyticsListener listener) {
        postTask(new SetAnalyticsListenerTask(listener));
    }

    /**
     * Listeners, filters, language, user id and starting campaign go through postTask. Mode,
     * server, proxy and config settings apply at once. An Application takes precedence over an
     * Activity; with neither, the options are applied but nothing is started.
     */
    public static void applyStartOptions(WMStartOptions options) {

        if( options.getApplicationType() != null)
            applyInternalMode(options.getApplicationType().getValue());
        if( options.getCampaignInfoListener() != null)
            setCampaignInfoListener(options.getCampaignInfoListener());
        if(options.getAnalyticsListener() != null)
            setAnalyticsListener(options.getAnalyticsListener());
        if(options.getEventFilters() != null)
            setEventFilters(options.getEventFilters());
        if (options.getSelfHostedURL() != null) {
            // Self-signed certificates are allowed only together with a self-hosted URL; the flag
            // alone does nothing.
            if (options.shouldAcceptSelfSignedCertificate())
                CertificateTrust.allowSelfSigned();
            ApiClient.setSelfHosted(options.getSelfHostedURL());
        }
        if( options.getProxyGatewayURL() != null) {
            // Analytics mode sets the URL as the stats proxy; any other mode sets it as the proxy
            // gateway.
            if (options.getProxyGatewayMode() == WMProxyOptionMode.WM_PROXY_OPTION_MODE_ANALYTICS)
                ApiClient.setStatsProxy(options.getProxyGatewayURL());
            else
                ApiClient.setProxyGateway(options.getProxyGatewayURL());
        }
        if(options.getAutomationEnabled() != null)
            SdkConfig.setEnabled(options.getAutomationEnabled());
        if(options.isPowerModeEnabled() != null)
            ActivityTracker2.getInstance().setAutoStart(options.isPowerModeEnabled());
        if(options.getSessionTimeout() != null)
            SdkConfig.setSessionTimeout(options.getSessionTimeout());
        if(!TextUtils.isEmpty(options.getLanguage()))
            setLanguage(options.getLanguage());
        if(!TextUtils.isEmpty(options.getUserId()))
            setUserId(options.getUserId());
        // TriggerCampaignByIdTask stores the id as startingCampaignId, and parseInitData triggers
        // it once the SDK is enabled.
        if(!TextUtils.isEmpty(options.getStartingCampaignId()))
            triggerCampaignById(options.getStartingCampaignId());

        if(options.getApp() != null)
            startSdkWithApplication(options.getAppKey(), options.getAppSecret(), options.getApp());
        else if(options.getActivity() != null)
            startSdkWithActivity(options.getAppKey(), options.getAppSecret(), options.getActivity());

    }

    public static void setEventFilters(final List<String> eventFilters) {
        postTask(new SetEventFiltersTask(eventFilters));
    }

    /**
     * Posts one SetPrivateAttributeTask per entry, in the map's iteration order. A null map throws
     * inside the try and is only logged.
     */
    public static void setPrivateAttributes(Map<String, Object> attributes) {
        try {
            Set<String> keys = attributes.keySet();
            for (String key : keys) {
                Object value = attributes.get(key);
                setPrivateAttribute(key, value);
            }
        } catch (Exception e) {
            SdkLogger.error("Failed to setPrivateUserAttributes  , err " + e.getLocalizedMessage());
        }
    }

    public static void setPrivateAttribute(String key, Object value) {
        postTask(new SetPrivateAttributeTask(key, value));
    }

    public static void triggerCampaignByKey(String campKey, String deepLink) {
        triggerCampaignByKeyWithLink(campKey, deepLink);
    }

    /**
     * The activity is tracked before the start goes through its checks. app must be non-null,
     * since getApplication is called on it.
     */
    public static void startSdkWithActivity(String appKey, String appSecret, Activity app) {
        ActivityTracker2.getInstance().trackActivity(app);
        Application application = app.getApplication();
        startSdkWithApplication(appKey, appSecret, application);

    }

    /**
     * The lifecycle forwarder is created even when the start is then refused. A start while
     * running is ignored, while one after stopSdk proceeds. Key and secret must be non-null,
     * because isEmpty is called on them.
     */
    public static void startSdkWithApplication(String appKey, String appSecret, Application application) {

        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new ActivityCallbackForwarder(application);
        }


        if (started && !stopped) {
            return;
        }

        if (appKey.isEmpty() || appSecret.isEmpty()) {
            Log.d(ABBI.class.getName(), "ABBI_SDK | Error | Can't start SDK with empty app key or secret");
            return;
        }

        SdkConfig.setCredentials(appKey, appSecret);
        // The tasks flushed here (listeners, filters, language given with this start) run before
        // StartSdkTask, so the stopped flag of an earlier stop is cleared first.
        setStopped(false);
        ThreadPools.flushPendingTasks();
        ThreadPools.executeSerial(new StartSdkTask(application, appKey));
    }

    /**
     * The self-hosted URL is set even if the start that follows is refused.
     */
    public static void startSdkWithSelfHostedUrl(String appKey, String appSecret, String selfHostedUrl, Application application) {
        ApiClient.setSelfHosted(selfHostedUrl);
        startSdkWithApplication(appKey, appSecret, application);
    }


    @SuppressWarnings("SameParameterValue")
    public static void sendGoal(final String name, final Map<String, String> params, final String value) {
        postTask(new SendGoalTask(name, params, value));
    }

    /**
     * Saves the application context.
     *
     * @param context context of the application
     */
    public static synchronized void setApplicationContext(Context context) {
        // context must be an Application; otherwise the cast throws ClassCastException.
        appKey = (Application) context;
    }

    public static void startSdk(String appKey, Application app) {
        initSdk(appKey, app);
    }


    /**
     * Keeps app in appKey, which resolveApplication then returns without reflection.
     */
    public static void initSdk(String appKey, Application app) {
        started = true;
        SdkCore.appKey = app;

        Log.i(ABBI.class.getName(), "ABBI_SDK | Started with SDK (v" + UserData.getInstance().getSdkVersion() + ") with app " + UserData.getInstance().getAppNameValue() + " (v" + UserData.getInstance().getAppVersion() + ") with app key " + appKey);
        if(dataFetchedListener != null)
            BroadcastRegistry.getInstance().unregister(dataFetchedListener);
        dataFetchedListener = new DataFetchedReceiver();
        BroadcastRegistry.getInstance().register(dataFetchedListener, "walkme.sdk.DATA_FETCHED");

    }

    public static void processInitData(JSONObject json, Map responseHeaders, boolean offlineMode) {
        parseInitData(json, responseHeaders, offlineMode);
    }

    /**
     * Handles both live responses (offlineMode false, from OfflineDataCallback) and the stored
     * copy (offlineMode true with null headers, from loadOfflineData). The resource step and the
     * debug step each catch their own errors, so neither stops the enabled or disabled handling
     * that follows.
     */
    public static void parseInitData(JSONObject json, Map headers, boolean offlineMode) {
        try {
            AppConfig appConfig = new AppConfig(json);
            UserData.getInstance().setSessionState(appConfig);

            try {
                Application app = resolveApplication();
                // Resources come from the __ctx__ object. A json without __ctx__ throws here, and
                // that is only logged.
                if(app != null)
                    SdkPreferences.storeConfig(app, json.getJSONObject("__ctx__").optJSONObject("resources"));
            } catch (Exception ee) {
                SdkLogger.logException(ee);
                SdkLogger.error("Failed to parse resources: %s", ee.getMessage());
            }

            try {
                // An x-abbi-debug response header or a stored debug_from_pm flag turns on logs
                // through mode 1739.
                if (HeaderUtils.getHeader(headers, "x-abbi-debug") != null)
                    SdkCore.applyInternalMode(1739);

                Boolean debugFromPm = (Boolean) PromoStorage.getInstance().getRawValue("WalkMeUser", "debug_from_pm");
                if (debugFromPm != null && debugFromPm)
                    SdkCore.applyInternalMode(1739);

            } catch (Exception ee) {
                SdkLogger.logException(ee);
                SdkLogger.error("Failed to parse resources: %s", ee.getMessage());
            }
            // Enabled path: route lifecycle events to the tracker, start it, trigger any starting
            // campaign, then finish startup.
            if (appConfig.isEnabled()) {
                Application app = resolveApplication();
                if (app != null) {

                    if (lifecycleCallbacks != null)
                        lifecycleCallbacks.setDelegate(ActivityTracker2.getInstance());
                    ActivityTracker2.getInstance().start(app);

                }
                SdkLogger.info("SDK is enabled. Start gathering data..");
                try {
                    if (!TextUtils.isEmpty(startingCampaignId))
                        PromotionManager.getInstance().triggerPromotion(startingCampaignId);
                } catch (Exception exp) {
                    SdkLogger.error("" + exp.getMessage());
                }
                // The users request is sent only when session data isn't loaded and "users" wasn't
                // added through setEventFilters. In that case InitDataCallback finishes startup on
                // either outcome; otherwise startup finishes here at once.
                if (!UserData.getInstance().getSessionData().isLoaded() && !ActivityTracker2.getInstance().getPendingEvents().contains("users")) {
                    EventManager.getInstance().sendUsers(new InitDataCallback(appConfig, offlineMode, json));
                } else {
                    completeStartup(appConfig, offlineMode, json);
                }

            }
            else {
                // Disabled path: tracking stops, and the lifecycle forwarder is unregistered and
                // dropped, so the next startSdkWithApplication creates a new one.
                ActivityTracker2.getInstance().shutdown();

                if(appKey != null) {
                    appKey.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    lifecycleCallbacks = null;
                }
                // The disabled error is logged only when the config carries __ctx__.
                if (json.optJSONObject("__ctx__") != null) {
                    Log.i(ABBI.class.getName(), "ABBI_SDK | Error | Can't get data because SDK is disabled");
                    SdkLogger.error("ABBI_SDK | Error | Can't get data because SDK is disabled");
                }
            }

        } catch (Exception e) {
            SdkLogger.error("Failed. error: %s", e.getMessage());
        }
    }



    public static void setUserAttribute(String key, Object attr) {
        postTask(new SetUserAttributeTask(key, attr));
    }

    public static void setUserAttributes(final Map<String, Object> attributes) {
        postTask(new SetUserAttributesTask(attributes));
    }

    public static void triggerCampaignByKeyWithLink(String campKey, String deepLink) {
        postTask(new TriggerCampaignByKeyTask(campKey, deepLink));
    }



    /**
     * This method restarts the SDK
     *
     * @param enforceDelay if true, the restart is only possible 30 seconds after app start
     */


    public static void restartSdk(final boolean enforceDelay) {
        // After stopSdk this returns silently; before the first start it only writes a log line.
        if (stopped)
            return;
        if (!started) {
            Log.d(ABBI.class.getName(), "ABBI_SDK | Error | Can't restart because SDK is not enabled yet");
            return;
        }
        ThreadPools.executeSerial(new RestartSdkTask(enforceDelay));
    }

    public static void finishStartup(AppConfig appConfig, boolean offlineMode, JSONObject json) {
        completeStartup(appConfig, offlineMode, json);
    }

    /**
     * loadOfflineData later reads this APP_DEF entry, so the offline copy is the last config that
     * reached this step.
     */
    public static void completeStartup(AppConfig appConfig, boolean offlineMode, JSONObject json) {
        ActivityTracker2.getInstance().initialize(appConfig, offlineMode);
        SecuredStorage.getInstance().saveSecuredString("APP_DEF", json.toString());
        EventManager.getInstance().updateDeviceInfo();
    }

    public static void refreshAppData() {
        fetchAppData();
    }

    public static void loadOfflineFallback() {
        loadOfflineData();
    }
    /**
     * Unlike triggerCampaignByKey, this method and triggerCampaignIfNotStopped drop the trigger
     * while stopped.
     */
    public static void triggerCampaignWithoutLink(final String camp) {
        if (stopped)
            return;
        triggerCampaignByKeyWithLink(camp, null);
    }

    public static void triggerCampaignIfNotStopped(String campKey, String deepLink) {
        if (!stopped)
            triggerCampaignByKeyWithLink(campKey, deepLink);
    }

    public static Application getApplication() {
        return appKey;
    }


    public static void setScreenId(String screenId) {
        postTask(new SetScreenIdTask(screenId));
    }

    public static void triggerCampaignById(final String campaignId) {
        postTask(new TriggerCampaignByIdTask(campaignId));
    }



    /**
     * Requests the application data; on failure the offline copy is loaded.
     */
    public static void fetchAppData() {
        // The network executor is ensured first, because stopSdk shuts it down and a later start
        // or restart fetches again.
        try {
            ThreadPools.ensureNetworkExecutor();
            EventManager.getInstance().checkSdkEnabled(new OfflineDataCallback());
        } catch (Exception e) {
            SdkLogger.error("Failed. error: %s", e.getMessage());
        }

    }

    /**
     * The volatile field is read without the lock, and reflection runs only if the field is still
     * null inside the lock. A failed lookup is logged and null is returned, so callers check for
     * null.
     */
    public static Application resolveApplication() {
        Application app = appKey;
        if (app == null) {
            try {
                synchronized (initLock) {
                    app = appKey;
                    if (app == null) {
                        app = reflectCurrentApplication();
                        appKey = app;
                    }
                }
            } catch (Exception e) {
                SdkLogger.info("Failed get APP from Reflection..");
            }
        }
        return app;
    }

    public static Application reflectCurrentApplication() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        Method method = activityThread.getMethod("currentApplication");
        // currentApplication is static, so invoke gets a null receiver and no arguments.
        return (Application) method.invoke(null, (Object[]) null);
    }


    public static void clearPrivateAttributes() {
        postTask(new ClearPrivateAttributesTask());
    }

    public static void setUserId(final String appUserId) {
        postTask(new SetUserIdTask(appUserId));
    }

    public static void setLanguage(final String language) {
        postTask(new SetLanguageTask(language));
    }

    public static void dismissCampaign() {
        if (stopped)
            return;

        SdkLogger.info("ABBI_SDK | dismissCampaign");
        // Only the broadcast is sent; whoever listens on this key acts on it.
        BroadcastRegistry.getInstance().broadcast("walkme.sdk.BUS_KEY_STOP_CAMPAIGN", null);

    }

    /**
     * Nothing happens when reading fails or no copy is stored. Otherwise the copy is parsed with
     * no headers and offlineMode true.
     */
    public static void loadOfflineData() {
        JSONObject offlineApp;
        try {
            offlineApp = SecuredStorage.getInstance().readJson("APP_DEF");
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage());
            offlineApp = null;
        }
        if (offlineApp != null) {
            parseInitData(offlineApp, null, true);
        }
    }


    /**
     * Refused before start and while power mode is on. Unlike RestartSdkTask, simulate mode does
     * not lift the power mode block here.
     */
    public static void stopSdk() {
        if (!started) {
            Log.d(ABBI.class.getName(), "ABBI_SDK | Error | Can't stop because SDK is not enabled yet");
            return;
        }
        try {

            if (!PowerModeManager.getInstance().isPowerModeOn()) {
                Log.i(ABBI.class.getName(), "ABBI_SDK | Stopping SDK");
                // The session-stopped event is sent while the network executor is still running,
                // before it is shut down.
                EventManager.getInstance().sendSessionStopped();
                ThreadPools.shutdownNetworkExecutor();
                CampaignManager.getInstance().destroyAllCampaigns();
                PowerModeManager.getInstance().reset();
                ElementStateManager.destroyInstance();
                ImpressionTracker.getInstance().clearCounter();
                if (lifecycleCallbacks != null)
                    lifecycleCallbacks.setDelegate(null);
                GoalsManager.clearInstance();
                // Released, so the next start counts only its own campaigns and announces them
                // fetched.
                PromotionManager.getInstance().releaseStore();
                UserData.clearInstance();
                ActivityTracker2.getInstance().shutdown();
                SdkConfig.reset();
                // Queued tasks that check isStopped now return, and started false lets a later
                // startSdkWithApplication run again.
                setStopped(true);
                // Also turns off logs that mode 1739 enabled.
                SdkLogger.debugEnabled = false;
                PromoStorage.resetInstance();
                started = false;
            } else {
                Log.d(ABBI.class.getName(), "ABBI_SDK | Error | Can't stop SDK when power mode is on");
            }
        } catch (Exception e) {
            SdkLogger.error("ABBI_SDK | Failed to stop SDK " + e.getMessage());
        }
    }





}
