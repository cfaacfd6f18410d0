/*
 * Keeps the SDK's stored state in Android SharedPreferences, mostly as JSON text. Each file holds
 * named entries whose string values are JSON objects; readJsonObject reads them, putJsonValue
 * rewrites single keys, and WriteTask, queued through ThreadPools.executeSerial, rewrites whole
 * maps. Two files carry most of the data. The session store is named from the API key hash, and it
 * is also opened as the static prefs that holds userId, uuid and deviceId. The user store is named
 * from the current user id plus that hash. The constructor migrates legacy files, settles the user
 * identity, then loads promo states, impression counts and session counters into memory; methods
 * that change those maps update memory first and then queue a write. getInstance hands out one
 * shared instance until resetInstance drops it.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class PromoStorage {

    /**
     * Static, so it outlives resetInstance; each constructor run reopens it on the session store,
     * but only when a context is available, otherwise the previous handle stays.
     */
    public static SharedPreferences prefs;

    public static String appPackageName = "io.abbi.app";
    public static String sdkPrefsName = "io.abbi.abbisdk";
    public static String sdkDefaultPrefsName = "io.abbi.abbisdk.default";

    /**
     * Filled by updateDeviceId from the stored userId, then the stored deviceId, then ANDROID_ID.
     */
    public String deviceId;
    /**
     * Field initializers run before the constructor body, so this name is fixed before prefs is
     * opened; it joins the default prefs name, a separator and Crc32Hasher.computeCrc32 of the API
     * key, giving each API key its own session file.
     */
    public final String sessionPrefsName = sdkDefaultPrefsName + "__wm__" + Crc32Hasher.computeCrc32(SdkConfig.getApiKey());

    public static final Object lock = new Object();
    public static volatile PromoStorage instance;

    /**
     * Name of the per-user file, set by initUserIdentity and changed by setUserId; putValue,
     * getStoredValue and the map writes all target it, and it stays null if prefs could not be
     * opened.
     */
    public String userPrefsName;
    public String userId;
    /**
     * In-memory copies of maps stored under the SDK entry of the user file; each mutator changes
     * the map first and then queues a WriteTask, so reads see a change before the disk write runs.
     */
    public final Map<String, StateTimeRecord> promos;
    public final Map<String, Integer> impressions;
    public final Map<String, Integer> sessionCounters;

    public PromoStorage() {

        Context ctx = ABBI.getApp();

        if (ctx != null) {
            prefs = ctx.getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE);
        }

        promos = new HashMap<String, StateTimeRecord>();
        impressions = new HashMap<String, Integer>();
        sessionCounters = new HashMap<String, Integer>();

        // The default file's string entries are copied into the session file first; apply updates
        // the in-memory view at once, so a non-empty default file makes migrateOldPrefs below find
        // a non-empty session file and skip.
        if (prefs != null){
            copyOldPrefs(sdkDefaultPrefsName, sessionPrefsName);
        }

        // Runs before the identity and the maps are read, since it may store the deviceId and uuid
        // that initUserIdentity looks for and the entries the loaders parse.
        migrateOldPrefs();

        // Sets userId and userPrefsName; the three loaders below read from userPrefsName, so this
        // has to come first.
        initUserIdentity();

        updateDeviceId();

        loadPromos();
        loadImpressions();
        loadSessionCounters();

        // Same lookup initUserIdentity used as its copy source, so the file whose strings were
        // copied into the user file is the one emptied here; the default file is emptied last,
        // after nothing else reads it.
        String prevDevicePrefsName = resolveDeviceId();

        clearPrefs(prevDevicePrefsName);
        clearPrefs(sdkDefaultPrefsName);
    }

    /**
     * Double-checked locking: the volatile read skips the lock once the instance exists, and the
     * second read inside the lock stops two threads that both saw null from each building one.
     */
    public static PromoStorage getInstance() {

        PromoStorage localInstance = instance;

        if (localInstance == null) {
            synchronized (lock) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new PromoStorage();
                }
            }
        }

        return localInstance;
    }

    /**
     * Only drops the reference; the next getInstance reruns the whole constructor, migration and
     * identity setup included, while callers holding the old instance keep using it.
     */
    public static void resetInstance(){
        instance = null;
    }

    /**
     * Looks up key inside the JSON stored under entry spKey of file spName and returns the stored
     * object itself; a value whose string form is empty comes back as null, the same as a missing
     * file, entry or key.
     */
    public final Object getValue(String spName, String spKey, String key) {

        Object obj = null;

        try {
            JSONObject wrapper = readJsonObject(spName, spKey);
            if (wrapper != null) {
                String value = wrapper.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    obj = wrapper.opt(key);
                }
            }
        } catch (Exception e) {
            SdkLogger.error(String.format("Failed to get object : %s : %s , %s ", spKey, key, e.getMessage()));
        }

        return obj;
    }

    /**
     * The block runs only when a simulated device id is stored, and it then clears the
     * prefs file opened under that same value before rebuilding the user identity.
     */
    public void clearSimulateSp() {
        if (!TextUtils.isEmpty(getRawString("WalkMeUser", "POWER_MODE_SIMULATE_DEVICE_ID"))) {
            try {
                Context ctx = ABBI.getApp();
                if (ctx == null) {
                    return;
                }
                SharedPreferences prefs = ctx.getSharedPreferences(getRawString("WalkMeUser", "POWER_MODE_SIMULATE_DEVICE_ID"), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.apply();
                // Recomputes userId and userPrefsName from whichever id source initUserIdentity
                // now finds first.
                initUserIdentity();
            } catch (Exception ex) {
                SdkLogger.error("failed to clean simulate sp " + ex.getMessage());
            }
        }
    }

    /**
     * Only String values are copied, all through one editor applied once; ints, booleans, floats,
     * longs and string sets in prefsFrom are dropped, and same-named keys in prefsTo are
     * overwritten.
     */
    public final void copyStringPrefs(SharedPreferences prefsFrom, SharedPreferences prefsTo) {
        try {
            SharedPreferences.Editor copyFrom = prefsTo.edit();
            Map<String, ?> keys = prefsFrom.getAll();

            for(Map.Entry<String, ?> entry : keys.entrySet()) {
                Object value = entry.getValue();
                String stringKey = entry.getKey();
                if (value instanceof String) {
                    copyFrom.putString(stringKey, (String) value);
                }
            }

            copyFrom.apply();
        } catch (Exception e) {
            SdkLogger.error("failed to copySharedPreferences " + e.getMessage());
        }
    }

    /**
     * Empties the whole named file; without a context it does nothing.
     */
    public final void clearPrefs(String prefsName) {
        try {
            Context ctx = ABBI.getApp();

            if (ctx == null) {
                return;
            }

            SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.apply();
            }
        } catch (Exception ex) {
            SdkLogger.error("failed to clear SP " + ex.getMessage());
        }
    }

    /**
     * Removes a whole top-level entry, that is, every JSON key stored under spKey, not a single
     * key inside it; a null file name means the user file.
     */
    public void removeValue(String spName, String spKey) {

        try {
            if (spName == null) {
                spName = userPrefsName;
            }

            Context ctx = ABBI.getApp();

            if (ctx == null) {
                return;
            }

            SharedPreferences prefs = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(spKey);
            editor.apply();
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Writes into the user file: name is the entry, key the field inside its JSON.
     */
    public void putValue(String name, String key, Object value) {

        putJsonValue(userPrefsName, name, key, value);
    }

    /**
     * Read-modify-write of one key inside the JSON under entry spName of file sharedName; a
     * missing entry starts from an empty object. org.json's put with a null value removes the key,
     * which is how removeRawValue and clearGoalNames delete. Example: entry {"a":1} plus
     * putJsonValue(f, e, "b", 2) stores {"a":1,"b":2}.
     */
    public final void putJsonValue(String sharedName, String spName, String spKey, Object spValue){
        try {

            JSONObject wrapper;

            if (readJsonObject(sharedName, spName) != null) {
                wrapper = readJsonObject(sharedName, spName);
            } else {
                wrapper = new JSONObject();
            }

            Context ctx = ABBI.getApp();

            if (ctx == null) {
                return;
            }

            SharedPreferences prefs = ctx.getSharedPreferences(sharedName, Context.MODE_PRIVATE);

            if (wrapper != null) {
                wrapper.put(spKey, spValue);

                prefs.edit()
                        .putString(spName, wrapper.toString())
                        .apply();
            }
        } catch (Exception e) {
            SdkLogger.error("something went wrong. spName: %s. key: %s. value: %s error: %s", spName, spKey, spValue, e.getMessage());
        }
    }

    /**
     * Passes the live map reference to a WriteTask run through ThreadPools.executeSerial, so the
     * task serializes what the map holds when the task runs, not when it was queued.
     */
    public final void writeMapAsync(String sharedName, String spName, String key, Map objectToWrite){

        ThreadPools.executeSerial(new WriteTask(this, sharedName, spName, key, objectToWrite));
    }

    /**
     * Unlike the other map writers this targets the session file, not the user file.
     */
    public void putMap(String spName, String spKey, Map objectToWrite) {

        writeMapAsync(sessionPrefsName, spName, spKey, objectToWrite);
    }

    public void putPromotionForGroup(Map objectToWrite) {
        try {
            writeMapAsync(userPrefsName, sdkPrefsName, "ABBI_SDK_PROMOTION_FOR_GROUP", objectToWrite);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Stored as a boolean inside the SDK entry of the user file; getStoredValue(sdkPrefsName,
     * "APP_IN_BACKGROUND") reads it back.
     */
    public void setAppInBackground(boolean value) {
        try {
            putValue(sdkPrefsName, "APP_IN_BACKGROUND", value);
        } catch (Exception e) {
            SdkLogger.error("Failed to write data to shared preferences");
        }
    }

    /**
     * Same lookup as getValue but yields the string form; empty strings and absent keys both give
     * null.
     */
    public final String getStringValue(String sharedName, String spName, String key) {

        String stringValue = null;

        try {
            JSONObject wrapper = readJsonObject(sharedName, spName);
            if (wrapper != null) {
                String value = wrapper.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    stringValue = wrapper.optString(key);
                }
            }
        } catch (Exception e) {
            SdkLogger.error(String.format("Failed to get String : %s : %s , %s ", sharedName, key, e.getMessage()));
        }

        return stringValue;
    }

    // Moves values from the legacy shared preferences files while the new file is still empty
    public final void migrateOldPrefs() {

        try {
            if (prefs != null) {
                Map prefsValues = prefs.getAll();
                if (prefsValues.isEmpty()){
                    Context ctx = ABBI.getApp();
                    if (ctx != null) {

                        SharedPreferences oldPrefs = ctx.getSharedPreferences("WalkMeUser", Context.MODE_PRIVATE);
                        // The legacy id is written as both deviceId and uuid below, so
                        // initUserIdentity picks it instead of generating a fresh default id.
                        userId = oldPrefs.getString("APP_USER_ID", "");
                    }

                    SharedPreferences.Editor fromPrefs = prefs.edit();

                    if (!TextUtils.isEmpty(userId)) {
                        fromPrefs.putString("deviceId", userId);
                        fromPrefs.putString("uuid", userId);
                        fromPrefs.apply();
                    }

                    // putValue writes to userPrefsName, so it must be set before copying.
                    initUserIdentity();

                    // Each legacy file is read whole and becomes one entry, named after that file,
                    // holding the file's keys as a JSON object.
                    ArrayList<String> spNamesArray = new ArrayList<String>(Arrays.asList(
                            sdkPrefsName,
                            "WalkMeUser",
                            UserAttributes.publicAttributeKey,
                            appPackageName,
                            "APP_URL_REDIRECT_GDPR",
                            "ABBI_SDK_PROMOS_SEEN_TIMESTAMP",
                            CtaTriggerManager.managerKey,
                            "OFFLINE_MODE_SP_NAME",
                            appPackageName + ".fonts.cache",
                            appPackageName + ".assets.cache",
                            GoalsManager.storageKey
                    ));

                    // These simulation keys from the legacy user file, and the three keys below
                    // from the old SDK file, go to the session file; every other key goes to the
                    // user file.
                    ArrayList<String> simulateSpKeys = new ArrayList<String>(Arrays.asList(
                            "POWER_MODE_SIMULATE_PROMOTIONS",
                            "POWER_MODE_SIMULATE_GOALS_IDS",
                            "POWER_MODE_SIMULATE_GOALS_NAMES",
                            "POWER_MODE_SIMULATE_DEVICE_ID",
                            "debug_from_pm",
                            "POWER_MODE_USERNAME"
                    ));

                    ArrayList<String> sdkSpKeys = new ArrayList<String>(Arrays.asList(
                            "APP_DEF",
                            "PROMOTION_DATA",
                            "POWER_MODE_TOKEN"
                    ));

                    // Example: key APP_DEF in the old file named sdkPrefsName lands as
                    // {"APP_DEF":...} under entry sdkPrefsName of the session file, while any
                    // other key from that file goes to the same-named entry of the user file.
                    for (String sp : spNamesArray) {
                        Map values = getAllPrefs(sp);
                        if (values != null && !values.isEmpty()) {

                            Set keys = values.keySet();

                            // Each putValue or putRawValue call reads and rewrites the whole
                            // entry, so the keys merge into one JSON object per legacy file.
                            for (Object k : keys) {
                                String key = (String) k;

                                if ((sp.equals("WalkMeUser") && simulateSpKeys.contains(key))
                                        || (sp.equals(sdkPrefsName) && sdkSpKeys.contains(key))){
                                    putRawValue(sp, key, values.get(key));
                                } else {
                                    putValue(sp, key, values.get(key));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to copy old sp to new sp " + e.getMessage());
        }
    }

    /**
     * Floors at zero: a count of 3 becomes 2, and a missing or zero count stays 0 but is still
     * written as an explicit 0.
     */
    public void decrementImpression(String promotionId) {

        int value = getImpressionCount(promotionId);

        if (value > 0) {
            value -= 1;
        } else {
            value = 0;
        }

        impressions.put(promotionId, value) ;
        writeMapAsync(userPrefsName, sdkPrefsName, "ABBI_SDK_PROMOTIONS_IMPRESSION", impressions);
    }

    /**
     * Does nothing when either name is null or empty, when there is no context, or when the source
     * file is empty; otherwise copies only its string entries.
     */
    public final void copyOldPrefs(String preferencesFrom, String preferencesTo) {
        try {
            if (!TextUtils.isEmpty(preferencesFrom) && !TextUtils.isEmpty(preferencesTo)) {

                Context ctx = ABBI.getApp();

                if (ctx == null) {
                    return;
                }

                SharedPreferences oldPrefs = ctx.getSharedPreferences(preferencesFrom, Context.MODE_PRIVATE);

                if (oldPrefs != null) {
                    Map prefsValues = oldPrefs.getAll();
                    if (!prefsValues.isEmpty()){
                        copyStringPrefs(
                                oldPrefs,
                                ctx.getSharedPreferences(preferencesTo, Context.MODE_PRIVATE)
                        );
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to copy old shared preferences " + e.getMessage());
        }
    }

    /**
     * Raw values live in the session file, whose name does not change when the user id changes,
     * unlike the user file.
     */
    public void putRawValue(String name, String key, Object value) {
        putJsonValue(sessionPrefsName, name, key, value);
    }

    public Object getStoredValue(String name, String key) {
        return getValue(userPrefsName, name, key);
    }

    /**
     * Reads the stored "userId" key, giving "" when none was ever set; this differs from the
     * userId field, which may hold a uuid or a simulated id.
     */
    public String getUserId() {
        return prefs == null ? null : prefs.getString("userId", "");
    }

    /**
     * Restarts the promo's count at 0; incrementSessionCounters grows it from there.
     */
    public final void resetSessionCounter(String promoId) {
        sessionCounters.put(promoId, 0);
        writeMapAsync(userPrefsName, sdkPrefsName, "ABBI_SDK_PROMOTIONS_SESSIONS_COUNTER", sessionCounters);
    }

    public Object getRawValue(String name, String key) {
        return getValue(sessionPrefsName, name, key);
    }

    /**
     * Tries the simulated id in the session file first, then userId, then uuid from the default
     * file; null when none exists or there is no context. Callers use the result as a prefs file
     * name: initUserIdentity copies from it and the constructor empties it.
     */
    public final String resolveDeviceId(){
        String deviceId = null;

        Context ctx = ABBI.getApp();

        if (ctx != null) {

            SharedPreferences oldPrefs = ctx.getSharedPreferences(sdkDefaultPrefsName, Context.MODE_PRIVATE);

            if (oldPrefs != null) {

                if (!TextUtils.isEmpty(getRawString("WalkMeUser", "POWER_MODE_SIMULATE_DEVICE_ID"))) {
                    deviceId = getRawString("WalkMeUser", "POWER_MODE_SIMULATE_DEVICE_ID");
                } else if (oldPrefs.contains("userId")) {
                    deviceId = oldPrefs.getString("userId", "");
                }else if (oldPrefs.contains("uuid")) {
                    deviceId = oldPrefs.getString("uuid", "");
                }
            }
        }

        return deviceId;
    }

    /**
     * Every key and value of one file; null when there is no context or an exception is logged.
     */
    public final Map getAllPrefs(String spName) {
        Map values = null;
        try {
            Context ctx = ABBI.getApp();
            if (ctx == null) {
                return values;
            }

            SharedPreferences prefs = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);

            if (prefs == null) {
                return null;
            }

            values = prefs.getAll();
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }

        return values;
    }

    /**
     * Reads a top-level key directly, not a field inside a JSON entry as getValue does; null for a
     * missing key or no context.
     */
    public Object getPrefValue(String spName, String key) {

        Object obj = null;

        try {
            Context ctx = ABBI.getApp();
            if (ctx == null) {
                return null;
            }

            SharedPreferences prefs = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);

            if (!prefs.contains(key)) {
                return null;
            }

            Map allObjects = prefs.getAll();

            obj = allObjects.get(key);
        } catch (Exception e) {
            SdkLogger.error(String.format("Failed to get object : %s : %s , %s ", spName, key, e.getMessage()));
        }

        return obj;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Flattens a user-file entry into a map with values as stored, so maps written by WriteTask
     * appear as JSON text, not as maps; null when the entry is absent.
     */
    public Map getJsonMap(String spKey) {
        try {
            Map objecValues = new HashMap();

            JSONObject jsonObject =  readJsonObject(userPrefsName, spKey);
            if (jsonObject == null) {
                return null;
            }

            Iterator<String> keys = jsonObject.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                objecValues.put(key, jsonObject.opt(key));
            }

            return objecValues;
        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
            return null;
        }
    }

    /**
     * Promotions never shown count as 0.
     */
    public int getImpressionCount(String promoID) {
        return impressions.containsKey(promoID) ? impressions.get(promoID) : 0;
    }

    /**
     * Null for a null file name or when the file lacks the entry; an empty object when there is no
     * context, when the entry is not a String, or when its text fails to parse (logged). Callers
     * treat null as absent and build a new object, but use an empty object as it is.
     */
    public final JSONObject readJsonObject(String sharedName, String spName) {
        if (sharedName == null) {
            return null;
        }

        JSONObject obj = new JSONObject();
        try {
            Context ctx = ABBI.getApp();

            if (ctx == null) {
                return obj;
            }

            SharedPreferences prefs = ctx.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
            if (!prefs.contains(spName)) {
                return null;
            }

            Map allObjects = prefs.getAll();
            Object stateTimes = allObjects.get(spName);
            // parse saved object
            if (stateTimes instanceof String){
                obj = new JSONObject((String) stateTimes);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return obj;
    }



    /**
     * Null for promos that were never updated or marked seen.
     */
    public String getPromoStatus(String promoId) {

        if (promos.containsKey(promoId)) {
            return promos.get(promoId).getState();
        }

        return null;
    }

    /**
     * Reads a field from the user file; getRawString below does the same lookup in the session
     * file.
     */
    public String getSdkString(String name, String key) {
        return getStringValue(userPrefsName, name, key);
    }

    /**
     * Returns the live map, not a copy; changes made through it reach storage only when a later
     * write of this map runs.
     */
    public Map<String, Integer> getSessionCounters() {
        return sessionCounters;
    }

    public String getRawString(String name, String key) {
        return getStringValue(sessionPrefsName, name, key);
    }

    public Map<String, StateTimeRecord> getPromotions() {
        return promos;
    }

    /**
     * Queues three writes in order: the raised impression count, a fresh seen record in promos,
     * then a zeroed session counter.
     */
    public void recordImpression(String promotionId) {

        int value = getImpressionCount(promotionId);
        impressions.put(promotionId, value + 1);
        writeMapAsync(userPrefsName, sdkPrefsName, "ABBI_SDK_PROMOTIONS_IMPRESSION", impressions);
        markPromoSeen(promotionId);
        resetSessionCounter(promotionId);
    }

    /**
     * Maps written by WriteTask sit as JSON text inside the SDK entry, so this parses that text a
     * second time; null when the entry, the key or valid JSON is missing.
     */
    public final JSONObject readSdkJson(String key) {
        try {
            JSONObject wrapper = readJsonObject(userPrefsName, sdkPrefsName);

            if (wrapper != null) {
                String jsonString = wrapper.optString(key, "");

                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    return jsonObject;
                }
            }
        } catch (Exception e) {
            SdkLogger.error(String.format("Failed to load data from shared preferences : %s", e.getMessage()));
        }

        return null;
    }

    /**
     * Only promos already tracked are raised, e.g. {p1:0, p2:4} becomes {p1:1, p2:5}; replacing
     * values of existing keys is not a structural change, so putting inside the key-set loop does
     * not throw ConcurrentModificationException.
     */
    public void incrementSessionCounters() {
        Set<String> keyList = sessionCounters.keySet();

        for(String promoId : keyList) {
            Integer sessionCounter = sessionCounters.get(promoId);
            sessionCounter = sessionCounter == null ? 0 : sessionCounter;
            sessionCounters.put(promoId, sessionCounter + 1);
        }

        writeMapAsync(userPrefsName, sdkPrefsName, "ABBI_SDK_PROMOTIONS_SESSIONS_COUNTER", sessionCounters);
    }

    /**
     * Writing null through putJsonValue removes the key from the JSON instead of storing a null.
     */
    public void removeRawValue(String name, String key) {
        try {
            putRawValue(name, key, null);
        } catch (Exception ex) {
            SdkLogger.error(String.format("Failed to remove String : %s : %s , %s ", name, key, ex.getMessage()));
        }
    }

    /**
     * Keys are goal ids as decimal text; Long.valueOf on a non-numeric key throws and the catch
     * returns null rather than a partial map. Non-string labels are skipped, and no stored names
     * give an empty map.
     */
    public HashMap getGoalNames() {
        try {
            HashMap<Long, String> goals = new HashMap<Long, String>();

            JSONObject goalsStr = readJsonObject(sessionPrefsName, sdkPrefsName);
            JSONObject goalsJson = null;
            if (goalsStr != null) {
                String goalsJsonStr = goalsStr.optString("POWER_MODE_SIMULATE_GOALS_NAMES", "");
                if (!TextUtils.isEmpty(goalsJsonStr)) {
                    goalsJson = new JSONObject(goalsJsonStr);
                }
            }

            if (goalsJson != null) {
                Iterator<String> keys = goalsJson.keys();

                while(keys.hasNext()) {
                    String key = keys.next();
                    if (goalsJson.opt(key) instanceof String) {
                        goals.put(Long.valueOf(key), (String) goalsJson.opt(key));
                    }
                }
            }

            return goals;
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
            return null;
        }
    }

    /**
     * Ignored while a simulated id is stored, for an empty id, or when id equals the current
     * userId field; once accepted, the id is stored under "userId" before choosing a branch.
     */
    public void setUserId(String id) {
        try {
            if (prefs != null) {
                if (TextUtils.isEmpty(getRawString("WalkMeUser", "POWER_MODE_SIMULATE_DEVICE_ID")) &&
                        !TextUtils.isEmpty(id) &&
                        !id.equals(this.userId)) {

                    SdkLogger.debug("set new user id " + id);

                    SharedPreferences.Editor editor = prefs.edit();
                    String lastId = prefs.getString("userId", "");
                    editor.putString("userId", id);
                    editor.apply();

                    // First real id: the data gathered under the generated or legacy id is carried
                    // over by copying the old user file's string entries into a file named from
                    // the new id, and userId and userPrefsName change in place with no restart.
                    if (TextUtils.isEmpty(lastId)) {

                        Context ctx = ABBI.getApp();
                        String oldUserPrefsPath = userPrefsName;
                        this.userId = id;
                        userPrefsName = userId + "__wm__" + Crc32Hasher.computeCrc32(SdkConfig.getApiKey());

                        if (ctx != null) {
                            copyStringPrefs(ctx.getSharedPreferences(oldUserPrefsPath, Context.MODE_PRIVATE), ctx.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE));
                        }

                    }else {

                        // Switching between two stored ids: the userId field is not updated here;
                        // the instance is dropped and SdkCore.restartSdk(false) is called, and the
                        // next instance getInstance builds reads the new "userId" in
                        // initUserIdentity.
                        PromoStorage.resetInstance();
                        SdkCore.restartSdk(false);
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * promoStatus must be non-null, since equals is called on it. The maybe status stores
     * PeriodUtils.expiryDate() as its time, while any other status stores the current epoch
     * millis; the new record replaces any earlier one.
     */
    public void updatePromoStatus(String promoId, String promoStatus) {

        StateTimeRecord state = new StateTimeRecord();

        state.setState(promoStatus);

        state.setTime(promoStatus.equals("abbi://maybe") ? PeriodUtils.expiryDate() : Long.valueOf(new Date().getTime()));

        promos.put(promoId, state);

        SdkLogger.debug("Shared Preferences key updated promotionId: " + promoId + " promoStatus : " + state);

        writeMapAsync(userPrefsName, sdkPrefsName, "ABBI_SDK_PROMOS", promos);
    }

    /**
     * Only values parsed as Integer are taken, others are skipped; this merges into the map, so
     * keys already present but not stored keep their values.
     */
    public final void loadImpressions() {

        try {
            JSONObject impressions = readSdkJson("ABBI_SDK_PROMOTIONS_IMPRESSION");

            if (impressions != null) {
                Iterator<String> iterator = impressions.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (impressions.opt(key) instanceof Integer) {
                        this.impressions.put(key, (Integer) impressions.opt(key));
                    }
                }
            }

        } catch (Exception e) {
            SdkLogger.error(String.format("Failed to load data from shared preferences : %s", e.getMessage()));
        }
    }

    /**
     * Replaces the promo's record with one holding only a time, so a state set by
     * updatePromoStatus is gone from memory and from the next write of this map.
     */
    public final void markPromoSeen(String id) {

        StateTimeRecord record = new StateTimeRecord();
        record.setTime(new Date().getTime());
        promos.put(id, record);

        writeMapAsync(userPrefsName, sdkPrefsName, "ABBI_SDK_PROMOS", promos);
    }

    /**
     * Same rules as loadImpressions: only Integer values are taken and the map is merged into, not
     * replaced.
     */
    public final void loadSessionCounters() {
        try {
            JSONObject sessionCounters = readSdkJson("ABBI_SDK_PROMOTIONS_SESSIONS_COUNTER");

            if (sessionCounters != null) {

                Iterator<String> iterator = sessionCounters.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();

                    if (sessionCounters.opt(key) instanceof Integer) {
                        this.sessionCounters.put(key, (Integer) sessionCounters.opt(key));
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(String.format("Failed to load data from shared preferences : %s", e.getMessage()));
        }
    }

    /**
     * Each promo value is itself JSON text, since WriteTask stores records under this key with
     * toJson().toString(); a value that fails to parse throws out of the loop, so the promos after
     * it are not loaded.
     */
    public final void loadPromos() {
        try {
            JSONObject sharedPromos = readSdkJson("ABBI_SDK_PROMOS");

            if (sharedPromos != null) {
                Iterator<String> keys = sharedPromos.keys();

                while (keys.hasNext()) {
                    String key = keys.next();

                    // parse each object
                    if (sharedPromos.opt(key) instanceof String){
                        String stateTimeStr = sharedPromos.opt(key).toString();
                        JSONObject stateTimes = new JSONObject(stateTimeStr);
                        StateTimeRecord stateTimeRecord = new StateTimeRecord();
                        stateTimeRecord.readJson(stateTimes);

                        promos.put(key, stateTimeRecord);
                    }

                }
            }
        } catch (Exception e) {
            SdkLogger.error(String.format("Failed to load data from shared preferences : %s", e.getMessage()));
        }
    }

    /**
     * Never returns null: an empty map when nothing is stored, and only string values are kept.
     */
    public Map getPromotionsForGroup() {
        Map values = new HashMap();
        try {
            JSONObject sharedPromos = readSdkJson("ABBI_SDK_PROMOTION_FOR_GROUP");

            if (sharedPromos != null) {
                Iterator<String> keys = sharedPromos.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    if (sharedPromos.opt(key) instanceof String) {
                        values.put(key, sharedPromos.optString(key));
                    }
                }
            }

        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }

        return values;
    }

    /**
     * Keeps the names of the goals picked for a simulation, keyed by goal id, where getGoalNames
     * reads them: the simulated session toasts each of these goals when it is reached.
     */
    public void saveGoalNames(long[] goalIds, List goals) {
        try {
            JSONObject names = new JSONObject();
            // Example: goalIds [12, 40] and a goal named "12" with label "Checkout" give
            // {"12":"Checkout"}; goals matching no id are left out, and null inputs store "{}".
            // Every list element must be a ScreenObject, or the cast throws and nothing is saved.
            for (int i = 0; goalIds != null && goals != null && i < goals.size(); i++) {
                ScreenObject goal = (ScreenObject) goals.get(i);
                for (long id : goalIds) {
                    if (String.valueOf(id).equals(goal.getName())) {
                        names.put(goal.getName(), goal.getLabel());
                    }
                }
            }
            // Stored as text under the SDK entry of the session file, the spot getGoalNames
            // parses.
            putJsonValue(sessionPrefsName, sdkPrefsName, "POWER_MODE_SIMULATE_GOALS_NAMES", names.toString());
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public void clearGoalNames() {
        try {
            // The names are kept inside the SDK entry (see getGoalNames), not as a key of their
            // own.
            putJsonValue(sessionPrefsName, sdkPrefsName, "POWER_MODE_SIMULATE_GOALS_NAMES", null);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }


    /**
     * A stored userId wins over deviceId, and ANDROID_ID is read only when neither exists; without
     * prefs or a context, deviceId keeps its old value.
     */
    public final void updateDeviceId() {
        try {
            if (prefs != null) {
                String id;
                if (prefs.contains("userId")) {
                    id = prefs.getString("userId", "");
                } else if (prefs.contains("deviceId")) {
                    id = prefs.getString("deviceId", "");
                } else {
                    Context ctx = ABBI.getApp();
                    if (ctx == null) {
                        return;
                    }
                    id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                }

                deviceId = id;
            }
        } catch (Exception e) {
            SdkLogger.error("failed to update device id " + e.getMessage());
        }
    }

    /**
     * Tries the simulated id in the session file, then the stored userId, then the stored uuid;
     * failing all, it generates "default_" plus a random UUID and stores it as uuid and deviceId
     * so later runs reuse it. With prefs null nothing changes.
     */
    public final void initUserIdentity() {

        if (prefs != null) {
            String id;
            if (!TextUtils.isEmpty(getRawString("WalkMeUser", "POWER_MODE_SIMULATE_DEVICE_ID"))) {
                id = getRawString("WalkMeUser", "POWER_MODE_SIMULATE_DEVICE_ID");

                this.userId = id;

            } else if (prefs.contains("userId")) {
                id = prefs.getString("userId", "");

                this.userId = id;

            } else if (prefs.contains("uuid")) {
                id = prefs.getString("uuid", "");

                this.userId = id;

            } else{
                SharedPreferences.Editor editor = prefs.edit();
                id = "default_" + UUID.randomUUID().toString();
                this.userId = id;
                editor.putString("uuid", id);
                editor.putString("deviceId", id);
                editor.apply();
            }

            // Example: userId "u1" gives "u1" followed by the same separator and API-key hash that
            // sessionPrefsName uses, so each user and API key pair gets its own file.
            this.userPrefsName = userId + "__wm__" + Crc32Hasher.computeCrc32(SdkConfig.getApiKey());

            // Pulls string entries from the file named by the previous device id into the user
            // file; skipped when resolveDeviceId gives null or "".
            copyOldPrefs(resolveDeviceId(), this.userPrefsName);
        }
    }

    /**
     * Writes one map as JSON text under field key inside entry entryKey of file prefsName, merged
     * with what is already stored there.
     */
    public static class WriteTask implements Runnable {
        public final PromoStorage storage;
        public final String prefsName;
        public final String entryKey;
        public final String key;
        public final Map values;

        public WriteTask(PromoStorage inst, String name, String sKey, String objKey, Map objVals) {
            storage = inst;
            prefsName = name;
            entryKey = sKey;
            key = objKey;
            values = objVals;
        }

        @Override
        public void run() {
            try {
                JSONObject wrapper;
                // Starts from the stored entry, or a new object when the entry is absent.
                if (storage.readJsonObject(prefsName, entryKey) != null) {
                    wrapper = storage.readJsonObject(prefsName, entryKey);
                } else {
                    wrapper = new JSONObject();
                }

                JSONObject serializedMap = new JSONObject();
                if (wrapper != null) {
                    try {
                        // The map already stored under key is the base, so entries missing from
                        // values are kept: stored {"p1":2} plus values {p2:1} gives
                        // {"p1":2,"p2":1}. Unparseable text is logged and an empty base is used.
                        if (wrapper.opt(key) != null) {
                            serializedMap = new JSONObject(wrapper.opt(key).toString());
                        }
                    } catch (Exception e) {
                        SdkLogger.error("failed to create json " + e.getMessage());
                    }
                }
                Context ctx = ABBI.getApp();
                if (ctx == null) {
                    return;
                }
                SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                if (values != null) {
                    // Promo records are stored as their own JSON text, which loadPromos parses per
                    // entry; values in the promos map that are not StateTimeRecords are skipped,
                    // while other maps store their values directly.
                    if (key.equals("ABBI_SDK_PROMOS")) {
                        for (Object objectKey : values.keySet()) {
                            if (values.get(objectKey) instanceof StateTimeRecord) {
                                serializedMap.put(objectKey.toString(), ((StateTimeRecord)values.get(objectKey)).toJson().toString());
                            }
                        }
                    } else {
                        for (Object objKey : values.keySet()) {
                            serializedMap.put(objKey.toString(), values.get(objKey));
                        }
                    }

                    if (wrapper != null) {
                        // The map goes in as a string, so readers parse twice: once for the entry,
                        // once for this field.
                        wrapper.put(key, serializedMap.toString());
                        editor.putString(entryKey, wrapper.toString());
                    }
                } else {
                    if (wrapper != null) {
                        // A null map removes key from the entry.
                        wrapper.put(key, null);
                        editor.putString(entryKey, wrapper.toString());
                    }
                }

                editor.apply();
            } catch (Exception e) {
                SdkLogger.error(" key: " + key + " spKey: " + entryKey + " objectToWrite: " + values + e.getMessage());
            }
        }
    }
}
