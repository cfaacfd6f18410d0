package abbi.io.abbisdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Singleton with the app, device, user and session facts that every request carries (toJson).
 * The session (id, start time, paused seconds) starts with the instance and again on reset. The
 * user's attributes live in one UserAttributes store, reached as session data, user attributes,
 * attributes and user store. What outlives the process is kept by PromoStorage: the language,
 * the app user id and the user id of the SDK.
 */
public class UserData {

    public static final Object lock = new Object();
    public static volatile UserData instance;

    public final UserAttributes sessionData;
    public AppConfig sessionState;

    public String sessionId;
    /**
     * Epoch milliseconds of the session start.
     */
    public long sessionStartTime;
    /**
     * Seconds the app spent in the background during this session.
     */
    public long pausedDuration;
    /**
     * Session seconds at the last view transition; EventManager measures view durations from it.
     */
    public int sessionCountValue;
    /**
     * The number of sessions so far, as SessionManager counts and stores it.
     */
    public String sessionCount;

    public String language;
    /**
     * The id of the content language (the value of lang_name/locales in the app config).
     */
    public String pushToken;
    public String wmSdkOrg;

    public UserData() {
        sessionData = new UserAttributes();
        Object storedLanguage = PromoStorage.getInstance().getStoredValue("WalkMeUser", "language");
        language = storedLanguage != null ? String.valueOf(storedLanguage) : null;
        startSession();
    }

    public static UserData getInstance() {
        UserData localInstance = instance;
        if (localInstance == null) {
            synchronized (lock) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new UserData();
                }
            }
        }
        return localInstance;
    }

    /**
     * The next getInstance builds a new instance: a new session, attributes reloaded from storage.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Starts a new session; attributes, language and app config stay.
     */
    public static void reset() {
        getInstance().startSession();
    }

    public static UserData getStore() {
        return getInstance();
    }

    public final synchronized void startSession() {
        sessionId = UUID.randomUUID().toString();
        sessionStartTime = System.currentTimeMillis();
        pausedDuration = 0;
        sessionCountValue = 0;
    }

    /**
     * Request parameters and base fields of every event. Keys whose value is null are left out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", getSessionId());
            json.put("session_cnt", getSessionCount());
            json.put("session_duration", getSessionDurationSeconds());
            json.put("uuid", getWalkMeId());
            json.put("user_id", getAppUserId());
            json.put("app_name", getAppName());
            json.put("app_ver", getAppVersion());
            json.put("sdk_ver", getSdkVersion());
            json.put("did", getDeviceModel());
            json.put("osid", getOsVersion());
            json.put("locale", getLocale());
            json.put("multi_lang", getLanguage());
            json.put("lang_id", getPushToken());
            json.put("accessibility", getAccessibilityStatus());
            json.put("wmSDKOrg", wmSdkOrg);
        } catch (Exception e) {
            SdkLogger.error("failed to build user data " + e.getMessage());
        }
        return json;
    }

    // region attributes
    public UserAttributes getSessionData() {
        return sessionData;
    }

    public UserAttributes getUserAttributes() {
        return sessionData;
    }

    public UserAttributes getAttributes() {
        return sessionData;
    }

    public UserAttributes getUserStore() {
        return sessionData;
    }
    // endregion

    // region session
    public String getSessionId() {
        return sessionId;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    /**
     * Seconds since the session started, background time included.
     */
    public long getSessionDuration() {
        return (System.currentTimeMillis() - sessionStartTime) / 1000;
    }

    /**
     * Seconds the session spent in the foreground.
     */
    public long getSessionDurationSeconds() {
        return getSessionDuration() - pausedDuration;
    }

    /**
     * A pause can last no longer than the session itself, e.g. a resume that has no recorded
     * background time.
     */
    public synchronized void addPausedDuration(long seconds) {
        pausedDuration = Math.min(pausedDuration + seconds, getSessionDuration());
    }

    public int getSessionCountValue() {
        return sessionCountValue;
    }

    public void setSessionCount(int sessionCountValue) {
        this.sessionCountValue = sessionCountValue;
    }

    public String getSessionCount() {
        return sessionCount;
    }

    public void setSessionCountText(String sessionCount) {
        this.sessionCount = sessionCount;
    }

    public AppConfig getSessionState() {
        return sessionState;
    }

    public void setSessionState(AppConfig sessionState) {
        this.sessionState = sessionState;
    }

    public AppConfig getAppConfig() {
        return sessionState;
    }

    /**
     * True while the session timer exists and the app is in the foreground.
     */
    public boolean hasActiveSession() {
        SessionManager session = ActivityTracker2.getInstance().sessionTimer;
        return session != null && session.active;
    }
    // endregion

    // region user
    public String getAppUserId() {
        return PromoStorage.getInstance().getUserId();
    }

    public void setAppUserId(String appUserId) {
        PromoStorage.getInstance().setUserId(appUserId);
    }

    /**
     * The SDK's own id of this user: the app user id once set, else the generated one.
     */
    public String getWalkMeId() {
        return PromoStorage.getInstance().getDeviceId();
    }

    public void setWmSdkOrg(String wmSdkOrg) {
        this.wmSdkOrg = wmSdkOrg;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getContentLanguage() {
        return language != null ? language : "";
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * "enabled" while a screen reader (touch exploration) is on, else "disabled".
     */
    public String getAccessibilityStatus() {
        Context context = ABBI.getApp();
        if (context != null) {
            AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled()) {
                return "enabled";
            }
        }
        return "disabled";
    }

    /**
     * The x-abbi-pmode value: the power mode the SDK runs in, named as in the events' "mode".
     */
    public JSONObject getPowerModeJsonValue() {
        JSONObject json = new JSONObject();
        try {
            String mode = "player";
            if (PowerModeManager.getInstance().isPreviewMode()) {
                mode = "pm_preview";
            } else if (PowerModeManager.getInstance().isSimulateMode()) {
                mode = "pm_simulate";
            } else if (PowerModeManager.getInstance().isPowerModeOn()) {
                mode = "pm";
            }
            json.put("mode", mode);
        } catch (Exception e) {
            SdkLogger.error("failed to read power mode " + e.getMessage());
        }
        return json;
    }
    // endregion

    // region app and device
    public String getAppName() {
        Context context = ABBI.getApp();
        if (context == null) {
            return "";
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getAppNameValue() {
        return getAppName();
    }

    public String getAppVersion() {
        try {
            Context context = ABBI.getApp();
            if (context != null) {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return info.versionName;
            }
        } catch (Exception e) {
            SdkLogger.error("failed to read app version " + e.getMessage());
        }
        return "";
    }

    public String getSdkVersion() {
        return SdkConstants.sdkVersion;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceType() {
        return ViewUtils.getDeviceType();
    }

    /**
     * "WiFi", "3G" for mobile data, another network's type name, or "none" when offline;
     * "unknown" when the state cannot be read.
     */
    public String getNetworkType() {
        try {
            Context context = ABBI.getApp();
            if (context != null) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    return "none";
                }
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        return "WiFi";
                    case ConnectivityManager.TYPE_MOBILE:
                        return "3G";
                    default:
                        return info.getTypeName();
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to read network type " + e.getMessage());
        }
        return "unknown";
    }
    // endregion
}
