package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.ScreenListener;
import abbi.io.abbisdk.jsbridge.WMJsBridgeInterface;
import abbi.io.abbisdk.jsbridge.WebViewJsBridge;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that tracks the current and previous screen, counts views per screen and sends
 * analytics events; it listens for screen changes from the JS bridge and for SDK broadcasts.
 */
public class EventManager implements ScreenListener,
    BroadcastListener {
  /**
   * Volatile so that the unlocked read in getInstance sees a fully built instance.
   */
  public static volatile EventManager instance = null;

  public static final Object LOCK = new Object();

  public String previousView;
  public String currentView;
  /**
   * Maps a screen path to the number of times it was entered; values are Integers.
   */
  public HashMap viewCounts;

  public int viewsCount;

  public ScreenPathTracker viewTracker;
  public DeviceInfo deviceInfo;
  public ApiClient httpClient;
  public boolean analyticsEnabled;

  /**
   * Number of consecutive failed batch sends; EventsBatchCallback stops retrying at 5 and resets
   * it to 0 on success.
   */
  public int retryCount;
  /**
   * Changes only through setScreenChanged, which broadcasts just on a false-to-true transition.
   */
  public AtomicBoolean screenChanged = new AtomicBoolean(false);

  public EventManager() {
    super();

    // Events are dropped by dispatchEvent until setAnalyticsEnabled(true) is called.
    this.analyticsEnabled = false;
    this.initialize();
  }

  /**
   * Provides access to the single instance of EventManager
   */
  public static EventManager getInstance() {
    // Double-checked locking: the local copy avoids a second volatile read, and the recheck under
    // LOCK keeps two threads from each building an instance.
    EventManager instance = EventManager.instance;
    if (instance == null) {
      synchronized (EventManager.LOCK) {
        instance = EventManager.instance;
        if (instance == null) {
          instance = EventManager.instance = new EventManager();
        }
      }
    }

    return instance;
  }

  /**
   * Drops the current instance and creates a new one
   */
  public static void resetInstance() {
    // Not taken under LOCK, so a concurrent getInstance can briefly return the old instance. The
    // new instance registers for broadcasts again, and nothing shown unregisters the old one.
    EventManager.instance = null;
    getInstance();
  }

  public void sendErrorLog(Thread thread, Throwable e) {
    JSONObject json = UserData.getInstance().toJson();

    try {
      json.put("thread", thread);
      json.put("log_type", "Error");
      json.put("msg_type", e.getClass().getName());
      json.put("msg_name", e.getMessage());
      json.put("view_duration", getViewDuration());
      // only the first 20 stack frames are reported
      StringBuilder stringBuilder = new StringBuilder();
      // Stops at the shorter of 20 frames and the trace length, so short traces are fine; frames
      // are joined with "-->".
      for (int i = 0; i < 20 && i < e.getStackTrace().length; i++) {
        stringBuilder.append(e.getStackTrace()[i]);
        stringBuilder.append("-->");
      }

      json.put("msg_content", stringBuilder.toString());

      json.put("cur_view",
          ViewUtils.truncateName(this.viewTracker.buildScreenPath(), 128));

      json.put("prev_view", ViewUtils.truncateName(this.previousView, 128));
    } catch (Exception ex) {
      SdkLogger.logException(ex);
      SdkLogger.error("==ERR Failed to send error log "+e.getLocalizedMessage());
    }
    // Posted even when filling the JSON failed, so a partial log is still sent.
    this.httpClient.post(json,
        this.httpClient.getStatsUrl()+"logs",
        new ErrorLogCallback(this));
  }

  public void checkSdkEnabled(final ResultCallback callback) {
    JSONObject json = UserData.getInstance().toJson();

    try {
      json.put("x-abbi-pmode", UserData.getInstance().getPowerModeJsonValue());
    } catch (Exception e) {
      SdkLogger.error("failed to set x-abbi-pmode " + e.getMessage());
    }

    try {
      PromoStorage storage = PromoStorage.getInstance();
      // Server locations saved by SdkEnabledCallback after a redirect are applied before the
      // request, so the request goes to the updated servers.
      final String urlsJsonString = storage.getSdkString("APP_URL_REDIRECT_GDPR", "env");
      if (!TextUtils.isEmpty(urlsJsonString)) {
        ApiClient.updateServers(new JSONObject(urlsJsonString));
      }
    } catch (Exception e) {
      SdkLogger.error(e.getLocalizedMessage());
    }

    // If this request fails with a "locations" response, SdkEnabledCallback saves them and calls
    // this method again.
    this.httpClient.get(json, this.httpClient.getBaseUrl()+"apps", false,
        new SdkEnabledCallback(this, callback));
  }

  /**
   * Sends the current user-related data to the remote Analytics servers
   */
  public void sendUsers(final ResultCallback cb) {
    JSONObject json = UserData.getInstance().toJson();

    try {
      final JSONObject event = UserData.getInstance().getSessionData().attach(json);
      // A null result from attach means there is nothing to send, and the callback is never
      // called.
      if (event == null) {
        return;
      }

      // Skipped while a "users" event is still pending, so concurrent sends do not duplicate it.
      if (ActivityTracker2.getInstance().getPendingEvents().contains(EventType.USERS.getValue())) {
        return;
      }

      if (SdkConfig.getEventListener() != null) {
        SdkConfig.getEventListener().onSendAnalyticsEvent(EventType.USERS.getValue(), json);
      }

      this.httpClient.post(event, this.httpClient.getStatsUrl()+EventType.USERS.getValue(),
              new UsersCallback(this, cb, event));
    } catch (Exception e) {
      SdkLogger.error(e.toString());
    }
  }

  /**
   * Fetches the promotion with the given {@code promotionId} and report the result to the {@code callback}
   *
   * @param promotionId the ID of the promotion that should be fetched
   * @param revisionId the revision of the promotion that should be fetched
   * @param callback the callback to receive the result
   */
  public void fetchCampaign(final String promotionId, final String revisionId,
      final ResultCallback callback) {
    JSONObject json = UserData.getInstance().toJson();
    try {
      json.put("revision_id", revisionId);
    } catch (Exception e) {
      SdkLogger.error(e.getMessage());
    }
    this.httpClient.get(json, this.httpClient.getBaseUrl()+"promotions/"+promotionId, false,
        new PromotionContentCallback(this, callback));
  }

  /**
   * Fetches the promotions and report the result
   */
  public void requestPromotions(final ResultCallback callback) {
    JSONObject json = UserData.getInstance().toJson();

    try {
      json.put("x-abbi-pmode", UserData.getInstance().getPowerModeJsonValue());
    } catch (Exception e) {
      SdkLogger.error("failed to set x-abbi-pmode " + e.getMessage());
    }

    final String url = this.httpClient.getBaseUrl()+"promotions";
    // self-hosted apps fetch their promotions from a separate endpoint
    String promoUrl;

    if (this.httpClient.isSelfHosted()) {
      promoUrl = this.httpClient.getBaseUrl()+"promotionsSelfHosted";
    } else {
      promoUrl = url;
    }

    SdkLogger.debug("getPromotions Event-manager");

    this.httpClient.get(json, promoUrl, false, new PromotionsCallback(this, callback));
  }

  /**
   * Fetches the translations for the given language code and report the result
   */
  public void fetchLanguageMap(final String code,final ResultCallback callback) {
    JSONObject json = UserData.getInstance().toJson();

    final String promoUrl = this.httpClient.getBaseUrl()+"translations/" + code;

    this.fetchLanguageMap(json, promoUrl, false, callback);
  }

  public void updateDeviceInfo() {
    int powerModeMinTaps = ActivityTracker2.getInstance().getPowerModeMinTaps();
    int impressionLimit = ActivityTracker2.getInstance().getImpressionLimit();
    int promotionsLimit = ActivityTracker2.getInstance().getPromotionsLimit();

    // Holds the limits read at call time; until this runs, deviceInfo is null and failed events
    // are not stored. The events that the old one holds in memory are written to storage first.
    if (deviceInfo != null) deviceInfo.clear();
    deviceInfo = new DeviceInfo(powerModeMinTaps, impressionLimit, promotionsLimit);
  }

  public void setAnalyticsEnabled(boolean enabled) {
    this.analyticsEnabled = enabled;
  }

  /**
   * send the app_entered_bg event to server.
   */
  public void sendAppEnteredBg() {
    this.dispatchEvent(EventType.APP_ENTERED_BG, null);
  }

  /**
   * send the app_entered_fg event to server.
   */
  public void sendAppEnteredFg() {
    this.dispatchEvent(EventType.APP_ENTERED_FG,null);
  }

  /**
   * Sends a goal event to server.
   * @param goalId the Goal ID
   * @param attributes the attributes
   * @param inputSource the trigger of the goal event, may be null
   */
  public void sendGoal(final String goalId, JSONObject attributes, String inputSource) {
    try {
      // In simulate mode the goal is also broadcast locally, and is still dispatched below.
      if(PowerModeManager.getInstance().isSimulateMode()){ // pm mode simulate
        Bundle args = new Bundle();
        args.putString("goalName", goalId);
        BroadcastRegistry.getInstance().broadcast("walkme.sdk.BUS_KEY_SIMULATE_GOAL_REACHED_MESSAGE", args);
      }

      if (attributes == null) {
        attributes = new JSONObject();
      }

      JSONObject event = new JSONObject();
      event.put("__attributes__", attributes);
      event.put("goal_id", goalId);
      if (inputSource != null) event.put("trigger", inputSource);

      JSONObject payload = UserData.getInstance().toJson();
      // Copies every key to the top level of the payload. Non-attribute values go through
      // optString, so they are sent as strings.
      Iterator<String> iter = event.keys();
      while (iter.hasNext()) {
        String key = iter.next();

        if (key.equals("__attributes__")) {
          payload.put("__attributes__", event.optJSONObject("__attributes__"));
          continue;
        }

        // The "-1" fallback applies only when a key has no value.
        payload.put(key, event.optString(key, "-1"));
      }

      this.dispatchEvent(EventType.GOAL, payload);
    } catch (Exception e) {
      SdkLogger.error(e.toString());
    }
  }

  /**
   * send the OB_ITM_COMPLETED event to server.
   * @param stepId the step ID
   * @param guideID the guide ID
   * @param trigger the trigger of the completion
   */
  public void sendOBItemCompleted(final String stepId, final String guideID, final String trigger) {
    try {

      JSONObject payload = new JSONObject();
      payload.put("promotion_id", guideID);
      payload.put("goal_id", stepId);
      payload.put("trigger", trigger);

      this.dispatchEvent(EventType.OB_ITM_COMPLETED, payload);
    } catch (Exception e) {
      SdkLogger.error("failed to send OB event "+e.getMessage());
    }
  }

  /**
   * This should be used to override the current view name.
   *
   * @param currentView the name of the current view
   */
  public void setView(String currentView) {
    try {

      // True when the override is cleared (null) or differs from the current override path.
      final boolean viewChanged =
          currentView == null || !currentView.equals(viewTracker.getOverridePath());

      if (currentView != null && viewTracker.getOverridePath() != null) {
        // moving from one overridden screen to another marks the screen as changed
        setScreenChanged(true);
      }

      // Records the path before the override so that sendViewTransitionToServer can tell whether
      // it changed.
      this.currentView = viewTracker.buildScreenPath();
      viewTracker.setOverridePath(currentView);
      ElementStateManager.getInstance().onScreenChanged2(this.viewTracker.buildScreenPath());

      if (viewChanged) {
        // A null view sets the flag (and broadcasts); a new non-null view clears it.
        this.setScreenChanged((currentView != null ? false : true));
      }

      sendViewTransitionToServer();
    } catch (Exception e) {
      SdkLogger.error(e.getMessage());
    }
  }

  public void sendListOrRecyclerViewTransition(int position) {
    try {

      final Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
      // The path is captured before the tracker is updated; the comparison in
      // sendViewTransitionToServer depends on this order.
      this.currentView = viewTracker.buildScreenPath();
      viewTracker.setListViewPath(position, activity);
      sendViewTransitionToServer();
    } catch (Exception e) {
      SdkLogger.error("===ERR sendListOrRecyclerViewTransition" + e.getMessage());
    }
  }

  public void sendTabbedViewTransition(int position) {
    try {

      final Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
      this.currentView = viewTracker.buildScreenPath();
      viewTracker.setTabViewPath(position, activity);
      sendViewTransitionToServer();
    } catch (Exception e) {
      SdkLogger.error("===ERR sendTabbedViewTransition" + e.getMessage());
    }
  }

  public void sendViewTransition() {
    try {
      this.currentView = viewTracker.buildScreenPath();
      viewTracker.refreshScreenPath();
      ElementStateManager.getInstance().onScreenChanged2(this.viewTracker.buildScreenPath());
      sendViewTransitionToServer();
    } catch (Exception e) {
      SdkLogger.error("===ERR sendViewTransition" + e.getMessage());
    }
  }

  public void setIsViewUpdating(final Boolean status) {
    // Toggles whether the web host name takes part in the built screen path.
    viewTracker.setUseHost(status);
  }

  /**
   * Retrieves the current view name
   *
   * @return the current view name
   */
  public String getCurrentView() {
    return this.viewTracker.buildScreenPath();
  }

  /**
   * Initialization
   */
  public void initialize() {
    this.httpClient = new ApiClient();

    // initialize the variables
    this.viewCounts = new HashMap();
    viewTracker = new ScreenPathTracker();
    // Counts the starting screen as seen once.
    this.incrementViewCount(viewTracker.buildScreenPath());
    this.previousView = "";
    this.viewsCount = 0;
    this.retryCount = 0;

    // subscribe to broadcasts from the loading sequence
    BroadcastRegistry.getInstance()
        .register(this, "walkme.sdk.DATA_FETCHED", "walkme.sdk.BUS_KEY_JS_BRIDGE_LOADED");
  }

  /**
   * Re-initializes the EventManager
   */
  public void reinitialize() {
    this.initialize();
  }

  /**
   * Sends the stored events to the server on the serial thread pool
   */
  public void sendStoredEvents() {
    // Runs on the serial pool so batch sends do not overlap.
    ThreadPools.executeSerial(new SendStoredEventsTask(this));
  }

  /**
   * Sends a batch of stored events
   */
  public void sendEventsBatch(final JSONArray storedEvents) {
    this.httpClient.post(storedEvents,
        this.httpClient.getStatsUrl()+"events",
            new EventsBatchCallback(this, storedEvents));
  }

  /**
   * Notify the server that a session has started
   */
  public void sendSessionStarted() {
    // Resets the per-session view counter before the session start event reports it.
    this.viewsCount = 0;
    this.dispatchEvent(EventType.SESSION_STARTED,null);
  }

  /**
   * Notify the server that a session has stopped
   */
  public void sendSessionStopped() {
    this.dispatchEvent(EventType.SESSION_STOPPED,null);

  }

  /**
   * Sends a view transition event if the view has changed
   */
  public synchronized void sendViewTransitionToServer() {
    try {

      if (this.currentView != null) {
        if (this.currentView.equals(viewTracker.buildScreenPath())) {
          return;
        } else {
          this.previousView = this.currentView;
        }
      }

      if (viewTracker.buildScreenPath() != null) {
        incrementViewCount(viewTracker.buildScreenPath());
      }
      // views_cnt counts the views entered this session.
      this.viewsCount++;

      this.dispatchEvent(EventType.VIEW_TRANSITION, null);


      // Runs after dispatch so the event reports the duration of the view being left, then the
      // baseline moves to now.
      updateTimeInView();
    } catch (Exception e) {
      SdkLogger.error("===ERR sendViewTransitionDataToServer " + e.getMessage());
    }
  }

  public void fetchLanguageMap(JSONObject params, final String baseurl, boolean reportToServer, final ResultCallback callback) {
    this.httpClient.get(params, baseurl, reportToServer, new AppLanguagesCallback(this, callback));
  }

  /**
   * Sends the given {@code eventType} event to the remote Analytics servers, {@code json} is the optional event data
   */
  public void queueEvent(EventType eventType, JSONObject json) {

    dispatchEvent(eventType, json);
  }

  public void sendEvent(EventType eventType, JSONObject json) {
    this.dispatchEvent(eventType, json);
  }

  /**
   * Sends the given {@code eventType} event to the remote Analytics servers, {@code json} is the optional event data
   */
  public void dispatchEvent(EventType eventType, JSONObject json) {

    // All events, including goals and transitions, are silently dropped while analytics is
    // disabled.
    if (!analyticsEnabled) {
      return;
    }

    if (ActivityTracker2.getInstance().getPendingEvents().contains(eventType.getValue())) {
      return;
    }

    JSONObject payload = UserData.getInstance().toJson();

    try {

      String mode = "player";
      if (PowerModeManager.getInstance().isPreviewMode()) {
        mode = "pm_preview";
      } else if (PowerModeManager.getInstance().isSimulateMode()) {
        mode = "pm_simulate";
      } else if (PowerModeManager.getInstance().isActive()) {
        mode = "pm";
      }

      payload.put("mode", mode);

      payload.put("type", eventType.getValue());

      // View names are truncated to 128 characters, as in sendErrorLog.
      payload.put("to_view", ViewUtils.truncateName(this.viewTracker.buildScreenPath(),
              128));

      payload.put("from_view", ViewUtils.truncateName(this.previousView,128));

      payload.put("views_cnt", this.viewsCount);

      payload.put("view_duration", getViewDuration());

      payload.put("offline", "0");

      payload.put("multi_lang", UserData.getInstance().getLanguage());

      // Caller data is merged last, so its keys override the standard fields of the same name.
      if (json != null) {
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
          String key = iter.next();
          payload.put(key, json.opt(key));
        }
      }
    } catch (Exception e) {
      SdkLogger.error(e.toString());
    }

    if (SdkConfig.getEventListener() != null) {
      SdkConfig.getEventListener().onSendAnalyticsEvent(eventType.getValue(), payload);
    }

    this.httpClient.post(payload, this.httpClient.getStatsUrl()+"events",
        new EventSendCallback(this, eventType, payload));

    // Every dispatched event is followed by a users update with no callback.
    this.sendUsers(null);
  }

  /**
   * Seconds since the baseline last stored by updateTimeInView, where the "session count" value
   * holds that baseline. Example: 95 s into the session with a baseline of 80 gives 15.
   */
  public int getViewDuration() {
    final int viewDuration = (int) UserData.getInstance().getSessionDurationSeconds() -
            UserData.getInstance().getSessionCountValue();
    return viewDuration;
  }

  /**
   * updates the number of seconds that a user stayed in the current view.
   */
  public void updateTimeInView() {
    try {

      final int sessionCount = (int) UserData.getInstance().getSessionDurationSeconds();
      UserData.getInstance().setSessionCount(sessionCount);
    } catch (Exception e) {
      SdkLogger.error("===ERR updateTimeInView "+e.getLocalizedMessage());
    }
  }

  /**
   * increment the current view name view_count
   */
  public void incrementViewCount(String currentView) {

    Integer viewCount = (Integer) this.viewCounts.get(currentView);

    // A missing or non-positive count starts again at 1.
    if (viewCount == null || viewCount < 1) {
      this.viewCounts.put(currentView, 1);
    } else {
      this.viewCounts.put(currentView, viewCount + 1);
    }
  }

  public void resetCurrentViewCount() {
    // Replaces the tracker, which discards any override, host or list/tab path, and counts the
    // fresh path once.
    viewTracker = new ScreenPathTracker();
    this.incrementViewCount(viewTracker.buildScreenPath());
  }

  /**
   * Returns true if the viewClassName is the current view
   */
  public boolean isInView2(String viewClassName) {

    if (TextUtils.isEmpty(viewClassName)) return false;

    final boolean isInCurrentView = viewClassName.equals(viewTracker.buildScreenPath());

    SdkLogger.debug(" Eval : isInView() mCurrentView [ " +
        viewTracker.buildScreenPath() +
        "] viewClassName [" +
        viewClassName +
        "] ==> isInCurrentView [" +
        isInCurrentView +
        "]");

    return isInCurrentView;
  }

  /**
   * Returns true if the viewClassName is the current view
   */
  public boolean isCurrentScreen(String viewClassName) {
    try {

      if (TextUtils.isEmpty(viewClassName)) return false;

      String currentScreenName = getCurrentView();
      return viewClassName.equals(currentScreenName);
    } catch (Exception e) {
      SdkLogger.error("failed to check screen " + e.getMessage());
      return false;
    }
  }

  /**
   * Returns true if the viewClassName has been shown before
   * (more than once when it is the current view)
   */
  public boolean isViewShownOnce(String viewClassName) {

    if (TextUtils.isEmpty(viewClassName)) return false;

    // The current view has already been counted on entry, so it needs a count above 1 to count as
    // shown before.
    final boolean isInCurrentView = viewClassName.equals(viewTracker.buildScreenPath());
    if (isInCurrentView) {
      return viewCounts.get(viewClassName) != null &&
          (Integer) viewCounts.get(viewClassName) > 1;
    }
    // Check if it's not the initial view but been shown at least once
    else {
      return viewCounts.get(viewClassName) != null &&
          (Integer) viewCounts.get(viewClassName) >= 1;
    }
  }

  /**
   * Returns true if the promotion was seen before the current session started
   */
  public boolean hasPromoNotSeen(String promoId) {

    long sessionStartTime = UserData.getInstance().getSessionStartTime();
    Long promoSeenTime =
        (Long) PromoStorage.getInstance().getStoredValue("ABBI_SDK_PROMOS_SEEN_TIMESTAMP", promoId);

    // True only when a timestamp exists and is earlier than the session start; a promotion that
    // was never seen returns false.
    boolean seenInCurSession = (promoSeenTime != null && promoSeenTime < sessionStartTime);

    return seenInCurSession;
  }

  /**
   * Returns true if the promotion was seen after the current session started
   */
  public boolean wasPromoSeenInSession(long promoId) {

    long sessionStartTime = UserData.getInstance().getSessionStartTime();
    Long promoSeenTime =
        (Long) PromoStorage.getInstance()
            .getStoredValue("ABBI_SDK_PROMOS_SEEN_TIMESTAMP", String.valueOf(promoId));

    // Strictly after the session start; an equal timestamp does not count.
    boolean seenInCurSession = (promoSeenTime != null && promoSeenTime > sessionStartTime);

    return seenInCurSession;
  }

  public ApiClient getHttpClient() {
    return httpClient;
  }

  @Override public void onBroadcast(String key, Bundle args) {
    switch (key) {
      case "walkme.sdk.BUS_KEY_JS_BRIDGE_LOADED":
        // Screen listening starts only once the bridge has loaded.
        WebViewJsBridge.getInstance().addScreenListener(this);
        break;
      case "walkme.sdk.DATA_FETCHED":
        // Stored events are flushed once data has been fetched.
        sendStoredEvents();
        break;
    }
  }

  @Override public void onScreenChanged(String newView) {
    if (newView != null) {
      String viewName = JsonParser.toHostName(newView);
      this.currentView = viewTracker.buildScreenPath();
      viewTracker.setHost(viewName);
      viewTracker.setUseHost(Boolean.TRUE);
      ElementStateManager.getInstance().onScreenChanged2(this.viewTracker.buildScreenPath());
      sendViewTransitionToServer();
    }
  }

  @Override public void onScreenElementClicked(String elementId) {
  }

  @Override public void onBridgeUnloaded() {
    // The web screen becomes the previous view before the host is cleared.
    this.previousView = viewTracker.buildScreenPath();
    viewTracker.setHost(null);
  }

  public void setScreenChanged(boolean changed) {
    // The CAS succeeds only on an actual change. The broadcast fires only on false-to-true, so
    // repeated true calls do not broadcast again.
    if (this.screenChanged.compareAndSet(!changed, changed) && changed) {
      BroadcastRegistry.getInstance().broadcast("walkme.sdk.SCREEN_CHANGED", null);
    }
  }

  @Override public void onElementsVisibilityChanged(HashMap map) {

  }

}
