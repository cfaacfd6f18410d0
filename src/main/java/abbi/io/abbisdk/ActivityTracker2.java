/*
 * Process-wide singleton that follows the host app's activity lifecycle and drives SDK start-up.
 * initialize stores the app configuration, sets up caches and the campaign scheduler, then either
 * loads cached promotion and translation data or starts a download chain: downloadLists, then
 * fetchTranslations once every list callback has reported, then fetchPromotions. The lifecycle
 * callbacks keep weak references to the latest activity, count started activities in the static
 * sessionDepth, and tell the session timer when the app goes to or comes back from background.
 * Callback classes reach the tracker through the static ...For methods, and shutdown clears the
 * per-session state and restores the earlier default exception handler.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityTracker2
        implements Application.ActivityLifecycleCallbacks, KeyboardToggleListener, SessionListener {

    /**
     * Set once by double-checked locking in getInstance; volatile so that a thread reading a
     * non-null value also sees a fully built tracker.
     */
    public static volatile ActivityTracker2 instance;
    /**
     * Number of started activities not yet stopped. A value of -1 means no activity has started
     * since class load or shutdown; onActivityStarted lifts it to 0 before the first increment, so
     * the first start gives -1 to 0 to 1.
     */
    public static int sessionDepth = -1;
    public static final Object instanceLock = new Object();
    public AppConfig sdkData;
    public RuleBasedGoalManager campaignScheduler;
    /**
     * Maps an activity's simple class name to whether its start was counted in sessionDepth, so a
     * stop only decrements for a counted name. Two activities of the same class share one entry.
     */
    public SimpleArrayMap activitySessions = new SimpleArrayMap();
    public PromotionManager promotionData = null;
    public BroadcastReceiver configReceiver = new ConfigurationChangeReceiver();
    public boolean started = false;
    public boolean inForeground = false;
    /**
     * Taken from the pausing activity's isChangingConfigurations and cleared on resume; while
     * true, start and stop make no background reports, so a rotation does not look like leaving
     * the app.
     */
    public boolean changingConfigurations = false;
    /**
     * True while the soft keyboard is open, as reported through onToggleSoftKeyboard.
     */
    public boolean suppressed = false;
    public boolean autoStart = true;
    public SessionManager sessionTimer = null;
    public List pendingEvents = new ArrayList();
    /**
     * May be refilled by the lookup in getCurrentActivity, while currentActivityRef is only set by
     * lifecycle callbacks and the manual setters; start uses the latter to tell whether any
     * activity has been tracked yet.
     */
    public WeakReference activityRef = new WeakReference(null);
    public WeakReference currentActivityRef = new WeakReference(null);
    /**
     * Captured when the tracker is built, before installExceptionHandler replaces it; uncaught
     * exceptions are forwarded here and shutdown puts it back.
     */
    public Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    public ActivityTracker activityTracker = new ActivityTracker();

    // static accessors used by the callback classes
    public static PromotionManager getPromotionData(ActivityTracker2 tracker) {
        return tracker.promotionData;
    }

    public static PromotionManager setPromotionData(ActivityTracker2 tracker, PromotionManager data) {
        tracker.promotionData = data;
        return data;
    }

    public static void handleUncaughtExceptionFor(ActivityTracker2 tracker, Thread thread, Throwable e) {
        tracker.handleUncaughtException(thread, e);
    }

    public static void showSimulateDialogFor(ActivityTracker2 tracker, JSONObject jsonObject) {
        tracker.showSimulateDialog(jsonObject);
    }

    public static void fetchPromotionsFor(ActivityTracker2 tracker) {
        tracker.fetchPromotions();
    }

    public static void fetchTranslationsFor(ActivityTracker2 tracker) {
        tracker.fetchTranslations();
    }

    public static void startSessionTimerFor(ActivityTracker2 tracker) {
        tracker.startSessionTimer();
    }

    public static ActivityTracker2 getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a tracker.
                if (instance == null) {
                    instance = new ActivityTracker2();
                }
            }
        }
        return instance;
    }

    @Override
    public void onSessionStarted() {
        inForeground = true;
    }

    public void initialize(AppConfig appConfig, boolean isDataCached) {
        sdkData = appConfig;
        EventManager.getInstance().setAnalyticsEnabled(sdkData.isEventsEnabled());
        logSdkData();

        // autoStart defaults to true; calling setAutoStart(false) before initialize keeps power
        // mode from being started here.
        if (autoStart) {
            PowerModeManager.getInstance().start();
        }

        AssetImageCache.getInstance().init();

        // Font cache
        FontCache.getInstance().initForUser();

        // The scheduler is only rebuilt when the config carries actions; otherwise any existing
        // scheduler is kept as is.
        if (sdkData.getActions() != null) {
            // need to clear old + schedulers
            if (campaignScheduler != null) {
                // Sampling is stopped before the old scheduler is dropped so it does not keep
                // running next to the new one.
                campaignScheduler.stopSampling();
                campaignScheduler = null;
            }
            campaignScheduler = new RuleBasedGoalManager(sdkData);
            new PluginDataParser().applyVariables(sdkData.getActions(), sdkData.getAttributes());
        }

        // Fresh data, or power mode being on, always goes to the network; only cached data outside
        // power mode reads storage, and then nothing is downloaded or fetched.
        if (!isDataCached || PowerModeManager.getInstance().isPowerModeOn()) {
            downloadLists();
        } else {
            try {
                JSONObject promoData = SecuredStorage.getInstance().readJson("PROMOTION_DATA");
                // Translations are read only when promotion data exists, and they are loaded
                // before setPromoData2 runs.
                if (promoData != null) {
                    promotionData = PromotionManager.getInstance();

                    JSONObject translationData = SecuredStorage.getInstance().readJson("TRANSLATION_DATA");
                    if (translationData != null) {
                        LanguageManager.getInstance().loadTranslations(translationData);
                    }
                    promotionData.setPromoData2(promoData, true);
                }
            } catch (Exception e) {
                // Any storage or parse failure is only logged and start-up goes no further.
                SdkLogger.error(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Second step of the start-up chain. With a language id, the request goes out and
     * MultiLanguageCallback calls fetchPromotions whether it succeeds or fails; without one,
     * promotions are fetched at once, so every path reaches fetchPromotions.
     */
    public final void fetchTranslations() {
        String lang = fetchLanguageId();
        if (!TextUtils.isEmpty(lang)) {
            SdkLogger.info("Fetching multi language map");
            EventManager.getInstance().fetchLanguageMap(lang, new MultiLanguageCallback(this));
        } else {
            fetchPromotions();
        }
    }

    /**
     * Returns null unless multi-language is enabled. A language already set for the user is mapped
     * through langNames. Otherwise the user's locale picks an entry in locales: its id is returned
     * and its name becomes the user's language, so the next call takes the first branch. Example:
     * locales {"fr_FR":{"id":"12","name":"French"}} and locale fr_FR give "12", and the language
     * becomes French.
     */
    public final String fetchLanguageId() {
        String langId = null;
        try {
            if (sdkData != null && sdkData.isMultiLanguageEnabled()) {
                String lang = UserData.getInstance().getLanguage();
                if (!TextUtils.isEmpty(lang) ) {
                    JSONObject langNames = sdkData.getLangNames();
                    if (langNames != null) {
                        // optString yields an empty string for an unknown language, which callers
                        // treat like no id because they test with TextUtils.isEmpty.
                        langId = langNames.optString(lang);
                    }
                } else {
                    JSONObject locales = sdkData.getLocales();
                    if (locales != null) {
                        JSONObject locale = locales.optJSONObject(UserData.getInstance().getLocale());
                        if (locale != null) {
                            langId = locale.optString("id");
                            String name = locale.optString("name");
                            UserData.getInstance().setLanguage(name);
                        }
                    }
                }
                if (!TextUtils.isEmpty(langId)) {
                    UserData.getInstance().setPushToken(langId);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to get language id " + e.getMessage());
        }
        return langId;
    }

    public final void downloadLists() {
        // With no lists to download, start-up goes on to the translations at once.
        if (sdkData == null || sdkData.getLists() == null || sdkData.getLists().length() == 0) {
            fetchTranslations();
        } else {
            // keys of the lists whose download has not completed yet
            List keys = new ArrayList();
            try {
                // Old list files are removed before the new downloads; with no activity at hand
                // the folder is left in place.
                Context context = getCurrentActivity();
                if (context != null) {
                    ViewUtils.deleteRecursively(new File(context.getFilesDir(), "/lists"));
                }
            } catch (Exception e) {
                SdkLogger.error("failed to delete folder " + e.getMessage());
            }
            JSONObject listsJson = sdkData.getLists();
            // All keys are recorded before any task is queued, so a fast first callback cannot
            // empty the list and move on while other downloads are still to be started.
            for (Iterator iterator = listsJson.keys(); iterator.hasNext(); ) {
                String token = (String) iterator.next();
                keys.add(token);
            }
            for (Iterator iterator = listsJson.keys(); iterator.hasNext(); ) {
                String token = (String) iterator.next();
                String url = listsJson.optString(token);
                // Every task shares the same keys list through its callback, and the callback that
                // empties it starts fetchTranslations.
                ListDownloadTask runnable = new ListDownloadTask(token, url, new ListDownloadCallback(this, keys));
                ThreadPools.executeParallel(runnable);
            }
        }
    }

    public void installExceptionHandler() {
        // Replaces the process-wide default handler; the handler in place when the tracker was
        // built stays in defaultExceptionHandler and still receives every exception.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtForwarder(this));
    }

    /**
     * adds the given events to the pending events list
     */
    public void addPendingEvents(List events) {
        this.pendingEvents.addAll(events);
    }

    /**
     * handle any uncaught exception of the application, then forward it to the previous handler
     *
     * @param throwable  the thread where the exception was thrown
     * @param paramThrowable exception instance
     */
    public final void handleUncaughtException(Thread throwable, Throwable paramThrowable) {
        SdkLogger.logThrowable(paramThrowable);
        SdkLogger.error("==ERR Failed to init handleUncaughtException " + paramThrowable.getLocalizedMessage());
        try {
            // The error log is only sent while a session is in the foreground, and the one-second
            // sleep gives that send time before the exception is passed on.
            if (inForeground){
                EventManager.getInstance().sendErrorLog(throwable, paramThrowable);
            }
            Thread.sleep(1000L);
        } catch (Exception localThrowable) {
            // the exception is forwarded below
        } finally {
            // The finally block forwards on every path, even if sending or sleeping throws; with
            // no earlier handler the process exits with status 1.
            if (this.defaultExceptionHandler != null) {
                this.defaultExceptionHandler.uncaughtException(throwable, paramThrowable);
            } else {
                System.exit(1);
            }
        }
    }

    /**
     * broadcasts the messages of the promotions that were filtered out in power mode
     *
     * @param jsonObject jsonObject
     */
    public final void showSimulateDialog(JSONObject jsonObject) {
        try {
            // Expects __ctx__.promotions to map names to objects holding filter.pmode. A missing
            // __ctx__ or promotions object ends in the outer catch, so nothing is broadcast.
            JSONObject props = jsonObject.optJSONObject("__ctx__").optJSONObject("promotions");
            StringBuilder sb = new StringBuilder();

            try {
                JSONArray names = props.names();

                if (names != null) {
                    for (int i = 0; i < names.length(); i++) {
                        JSONObject promo = props.optJSONObject((String) names.get(i));
                        // A promotion without a filter object ends the loop in the inner catch,
                        // but the lines already collected are still broadcast.
                        JSONObject status = promo.optJSONObject("filter").optJSONObject("pmode");
                        if (status != null) {
                            String value = status.optString("status");

                            if (value.equals("FILTER")) {
                                String msg = status.optString("msg");

                                // Each filtered message becomes a dash line followed by a blank
                                // line; for two filtered promotions with messages A and B the text
                                // is "- A", blank, "- B", blank.
                                sb.append("- ").append(msg).append(System.getProperty("line.separator"));
                                sb.append(System.getProperty("line.separator"));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                SdkLogger.logThrowable(e);
            }

            SdkLogger.debug("simulate dialog \n" + sb.toString());

            // Nothing is broadcast when no promotion carries the FILTER status.
            if (sb.length() != 0) {
                Bundle bundle = new Bundle();

                bundle.putString("message", sb.toString());
                BroadcastRegistry.getInstance().broadcast("walkme.sdk.BUS_KEY_SIMULATE_ERROR_MESSAGE", bundle);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public AppConfig getSdkData() {
        return sdkData;
    }

    public void setAutoStart(boolean startStop) {
        autoStart = startStop;
    }

    @Override
    public void onSessionStopped() {
        // Both references are emptied, so the next getCurrentActivity call has to look the
        // activity up again.
        activityRef = new WeakReference(null);
        currentActivityRef = new WeakReference(null);
        inForeground = false;
    }

    /**
     * manual set the current activity
     *
     * @param act activity instance
     */
    public void setCurrentActivity(Activity act) {
        activityRef = new WeakReference(act);
        currentActivityRef = new WeakReference(act);
    }

    /**
     * get current activity if there is any - can be null!
     *
     * @return activity instance or null
     */
    public Activity getCurrentActivity() {
        Activity act;

        // When the held reference is empty or its activity was collected, the activity is looked
        // up with JsonParser.findCurrentActivity and the result is cached, even when it is null.
        if (activityRef.get() != null) {
            act = (Activity) activityRef.get();
        } else {
            act = JsonParser.findCurrentActivity();
            activityRef = new WeakReference(act);
        }
        return act;
    }

    public void trackActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // test the activity if it is up and running
        if (ViewUtils.isValidActivity(activity)) {
            currentActivityRef = new WeakReference(activity);
            activityRef = new WeakReference(activity);
            // Replays the start and resume callbacks for an activity that was already running when
            // tracking began, so sessionDepth and the tracker catch up.
            onActivityStarted(activity);
            onActivityResumed(activity);
        }
    }

    /**
     * get current pending events list
     *
     * @return current pending events list
     */
    public List getPendingEvents() {
        return pendingEvents;
    }

    /**
     * enable tracking and storing of tracker data
     *
     * @param app application instance
     */
    public void start(Application app) {
        SdkLogger.info("App Inspector Started");
        started = true;
        app.registerReceiver(configReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        if (activityTracker != null) {
            activityTracker.enableTracking();
        }
        try {
            // An activity is only looked up and replayed through trackActivity when no lifecycle
            // callback has set the current activity yet.
            if (currentActivityRef.get() == null) {
                Activity currentActivity = getCurrentActivity();
                if (currentActivity != null) {
                    trackActivity(currentActivity);
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public void shutdown() {
        if (sessionTimer != null) {
            sessionTimer.stopSession();
            sessionTimer = null;
        }
        started = false;
        resetActivityTracker();
        campaignScheduler = null;
        // Going back to -1 means the next started activity counts from zero again and makes no
        // return-from-background report.
        sessionDepth = -1;
        activityRef = new WeakReference(null);
        currentActivityRef = new WeakReference(null);
        // Undoes installExceptionHandler by putting back the handler captured when the tracker was
        // built.
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        SdkLogger.info("onActivityCreated : " + activity.getClass().getName());
        activityRef = new WeakReference(activity);
        currentActivityRef = new WeakReference(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        SdkLogger.info("onActivityDestroyed : " + activity.getClass().getName());
        if (activityTracker != null) {
            activityTracker.startTrackingActivity(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            String canonicalName = activity.getClass().getCanonicalName();
            SdkLogger.debug("onActivityPaused() for activity: %s", canonicalName);
            // Marks the screen as changed; for every class except the ad activity, activityTracker
            // is told the activity is ending.
            EventManager.getInstance().setScreenChanged(true);
            if (!"com.google.android.gms.ads.AdActivity".equals(canonicalName)) {
              if (activityTracker != null) {
                  activityTracker.onActivityEnding(activity);
              }
            }

            // Recorded here so that the onActivityStopped which follows a configuration-change
            // pause skips its background report.
            changingConfigurations = activity.isChangingConfigurations();
        } catch (Exception e) {
            SdkLogger.error("Error: %s", e.toString());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            activityRef = new WeakReference(activity);
            currentActivityRef = new WeakReference(activity);
            // Clears the screen-changed flag set in onActivityPaused before the view transition is
            // sent.
            EventManager.getInstance().setScreenChanged(false);

            String canonicalName = activity.getClass().getCanonicalName();
            if (!"com.google.android.gms.ads.AdActivity".equals(canonicalName)) {
                if (activityTracker != null) {
                    activityTracker.onActivityStarting(activity);
                }
            }
            EventManager.getInstance().sendViewTransition();
            // Ends the configuration-change window opened by onActivityPaused.
            changingConfigurations = false;
            // The keyboard listener gets the weak reference rather than the activity itself.
            KeyboardUtils.addListener(activityRef, this);
        } catch (Exception e) {
            SdkLogger.error("Error: %s", e.toString());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        SdkLogger.info("onActivitySaveInstanceState : " + activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        SdkLogger.info("onActivityStarted : " + activity.getClass().getName());
        try {
            String token = activity.getClass().getSimpleName();
            // A return from background is reported only when a session timer exists, no
            // configuration change is under way and no other activity is counted (depth 0).
            // Example: after the app went to background with depth 0, a start reports the return
            // and depth becomes 1. At -1 nothing is reported, because the depth is lifted to 0
            // only after this check.
            if (sessionTimer != null) {
                if (!changingConfigurations) {
                    if (sessionDepth == 0) {
                        sessionTimer.onAppBackgroundChanged(false);
                    }
                }
            }
            if (sessionDepth < 0) {
                sessionDepth = 0;
            }
            // Marks this class name as counted, so its later stop lowers the depth exactly once.
            activitySessions.put(token, true);
            sessionDepth++;
            SdkLogger.debug("onActivityResumed-- sessionDepth :  " + sessionDepth);

            // handle the deep link of an intent only once
            if (!activity.getIntent().hasExtra("wm__DONE")) {
                DeepLinkHandler.handleIntent(activity.getIntent());
                // The marker extra stays on the intent, so a later start of the same activity does
                // not handle the deep link again.
                activity.getIntent().putExtra("wm__DONE", 0);
            }
        } catch (Exception e) {
            SdkLogger.error("cant handle with getIntent " + e);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            String localClassName = activity.getClass().getSimpleName();
            if (activitySessions != null) {
                // Decrements only for a class name marked as counted and then unmarks it, so
                // repeated stops of one name lower the depth once.
                if (activitySessions.containsKey(localClassName)) {
                    if ((boolean) activitySessions.get(localClassName)) {
                        // depth never goes below zero
                        if (--sessionDepth < 0) {
                            sessionDepth = 0;
                        }
                        activitySessions.put(localClassName, false);
                    }
                }
            }
            SdkLogger.debug("onActivityStopped-- sessionDepth : " + sessionDepth);
            if (sessionTimer != null && !changingConfigurations) {
                // Background is reported only when the depth reaches 0 and the stopped activity
                // matches activityRef by toString; a stop of an older activity after a newer one
                // has resumed reports nothing.
                if (sessionDepth == 0
                        && activityRef.get() != null && activity.toString().equals(activityRef.get().toString())) {
                    sessionTimer.onAppBackgroundChanged(true);
                }
            }
            SdkLogger.info("onActivityStopped : " + activity.getClass().getName());
        } catch (Exception e) {
            SdkLogger.error("Error: %s", e.toString());
        }
    }

    @Override
    public void onToggleSoftKeyboard(boolean isOpening) {
        // Sets suppressed while the keyboard is open and clears it when the keyboard closes.
        suppressed = isOpening;
    }

    public void resetActivityTracker() {
        if (activityTracker != null) {
            activityTracker.stopTracking();
        }
    }

    public void stopTimers() {
        if (campaignScheduler != null) {
            campaignScheduler.stopSampling();
        }
    }

    public final void startSessionTimer() {
        // The fetch interval falls back to 1800 when no config is loaded, and campaignScheduler is
        // passed even when it is null.
        sessionTimer = new SessionManager(this, SdkConfig.getSessionTimeout(), sdkData != null ? sdkData.getFetchInterval() : 1800L, campaignScheduler);
        EventManager.getInstance().sendSessionStarted();
    }

    public final void fetchPromotions() {
        SdkLogger.info("Fetching campaigns from server (getPromotions)");
        // Last step of the start-up chain; FetchPromotionsCallback receives the reply.
        EventManager.getInstance().requestPromotions(new FetchPromotionsCallback(this));
    }

    public final void logSdkData() {
        if (sdkData != null) {
            // Caps keys that are missing print as Unknown.
            SdkLogger.info("App data loaded successfully:" +
                    "\nMax impressions in a session: " + sdkData.getCaps().optString("max_session_imps", "Unknown") +
                    "\nMax impressions of trigger API in a session: " + sdkData.getCaps().optString("max_session_api_imps", "Unknown") +
                    "\nMax impressions of static campaigns in a session: " + sdkData.getCaps().optString("max_session_static_imps", "Unknown") +
                    "\nPower mode number of taps: " + sdkData.getPowerModeTaps() +
                    "\nPower mode duration of tap: " + sdkData.getPowerModeInterval() +
                    "\n"
            );
        }
    }

    public boolean isStarted() {
        return started;
    }

    public int getPowerModeTaps() {
        // Like the getters below, this returns a fixed default until initialize has stored a
        // config.
        if (sdkData == null) {
            return 5;
        }
        return sdkData.getPowerModeTaps();
    }

    public int getPowerModeMinTaps() {
        if (sdkData == null) {
            return 5;
        }
        return sdkData.getOfflineDays();
    }

    public int getPowerModeTapDuration() {
        if (sdkData == null) {
            return 5000;
        }
        return sdkData.getPowerModeInterval();
    }

    public int getPromotionsLimit() {
        if (sdkData == null) {
            return 10;
        }
        return sdkData.getOfflineRecords();
    }

    public int getImpressionLimit() {
        if (sdkData == null) {
            return 1000;
        }
        return sdkData.getOfflineFiles();
    }

    public boolean isSuppressed() {
        return suppressed;
    }
}
