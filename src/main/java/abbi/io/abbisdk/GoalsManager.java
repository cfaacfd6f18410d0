/*
 * Records goal events in two places: it sends each one to EventManager and appends it to a history
 * kept in memory. The history is one JSONObject that maps each event name to an array of entries,
 * and it is saved as a string through PromoStorage. After an event is stored, it is matched
 * against the onboarding-list maps from PromotionManager. A match stores the event under that
 * item's property, then reports the list's completion percentage as a user attribute and sends an
 * item-completed event. One shared instance is built lazily from storage, and every method that
 * reads goalsData checks it for null first.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton class for storing and logging Goal and Goal Funnel events
 * Onboarding goal events are triggered by recording goals here
 */
public class GoalsManager {

    /**
     * Declared volatile so that the double-checked getInstance sees a fully constructed object.
     */
    public static volatile GoalsManager instance;
    /**
     * Storage namespace for two kinds of value: the serialized history, stored under "GOALS", and
     * the per-item onboarding values written by sendObGoalEvent.
     */
    public static String storageKey = "GOALS_MANAGER";
    /**
     * These four keys name the fields of each history entry. recordGoalEvent writes them, and
     * getGoalsForSession and countMatchingGoals read them.
     */
    public static String timestampKey = "timestamp";
    public static String sessionIdKey = "session_id";
    public static String dataKey = "data";
    public static String triggerKey = "trigger";
    /**
     * Maps each event name to a JSONArray of entries. It stays null if the stored string could not
     * be parsed.
     */
    public JSONObject goalsData;
    public static final Object lock = new Object();

    /**
     * If the stored value is not a String, the history starts empty. If it is a String that fails
     * to parse, the error is logged and goalsData stays null. In that case later events are still
     * sent to EventManager but are neither kept nor saved.
     */
    public GoalsManager() {
        JSONObject json;
        Object dataObj = PromoStorage.getInstance().getStoredValue(storageKey, "GOALS");
        try {
            if (dataObj instanceof String) {
                json = new JSONObject((String) dataObj);
            } else {
                json = new JSONObject();
            }
            goalsData = json;
        } catch (Exception e) {
            SdkLogger.error(e.getMessage() + "");
        }
    }

    public static GoalsManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GoalsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds the instance right away from the history as it was last saved.
     */
    public static void resetInstance() {
        instance = null;
        getInstance();
    }

    /**
     * Leaves no instance, so the next getInstance call reads storage again.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Picks the history entries for the given period, then optionally filters them by one
     * attribute of their data object. Supported periods are "current" (this session), "previous"
     * (other sessions) and "any" (all sessions). Supported operators are "==", "!=", ">" and "<".
     * For example, entries whose data attribute is "5", "2" and absent, tested with ">" against
     * "3", give 1. Any exception is logged and the count reached so far is returned.
     */
    public int countMatchingGoals(String goalEvent, String period, String goalAttKey, String operator, String goalAttValue) {
        int count = 0;
        try {
            JSONArray validGoalArray = new JSONArray();
            // 65535 means no period matched. The hash code narrows the choice and equals confirms
            // it. An unrecognised period leaves the empty array in place, so the result is 0.
            char c = 65535;
            int hashCode = period.hashCode();
            if (hashCode != -1273775369) {
                if (hashCode != 96748) {
                    if (hashCode == 1126940025 && period.equals("current")) {
                        c = 0;
                    }
                } else if (period.equals("any")) {
                    c = 2;
                }
            } else if (period.equals("previous")) {
                c = 1;
            }
            if (c == 0) {
                validGoalArray = getGoalsForSession(goalEvent, true);
            } else if (c != 1) {
                if (c == 2 && goalsData != null) {
                    // optJSONArray gives null for an event that was never recorded, which makes
                    // the method return 0 below.
                    validGoalArray = goalsData.optJSONArray(goalEvent);
                }
            } else {
                validGoalArray = getGoalsForSession(goalEvent, false);
            }
            if (validGoalArray == null) {
                return 0;
            }
            // If any of the three filter arguments is null, every entry for the period is counted.
            if (goalAttKey == null || operator == null || goalAttValue == null) {
                return validGoalArray.length();
            }
            for (int i = 0; i < validGoalArray.length(); i++) {
                JSONObject dataObj = ((JSONObject) validGoalArray.get(i)).optJSONObject("data");
                // An entry with no data object, or without this attribute, is never counted under
                // any operator.
                String att = dataObj == null ? "" : dataObj.optString(goalAttKey, "");
                if (!TextUtils.isEmpty(att)) {
                    if ((operator.equals("==") && att.equals(goalAttValue)) || (operator.equals("!=") && !att.equals(goalAttValue))) {
                        count++;
                    }

                    // The ordering operators only apply when both values are numeric and are
                    // compared as ints. For example, att "12" with ">" and "9" counts, because 12
                    // > 9.
                    if (JsonParser.isNumeric("" + att) && JsonParser.isNumeric("" + goalAttValue)) {
                        if ((operator.equals(">") && Integer.parseInt(att) > Integer.parseInt(goalAttValue))
                            || operator.equals("<") && Integer.parseInt(att) < Integer.parseInt(goalAttValue)) {
                            ++count;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error("Failed to get validGoalAtts " + e.getMessage());
        }
        return count;
    }

    /**
     * Returns a new array of the stored entries for eventname. With matchSession true, it keeps
     * entries whose session id equals the current one; with false, it keeps all others. An unknown
     * event, or a null history, gives an empty array.
     */
    public JSONArray getGoalsForSession(String eventname, boolean matchSession) {
        JSONArray array = new JSONArray();
        try {
            if (goalsData != null) {
                JSONArray dataArray = goalsData.optJSONArray(eventname);
                if (dataArray == null) {
                    return array;
                }
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = (JSONObject) dataArray.get(i);
                    if ((matchSession && obj.optString(sessionIdKey).equals(UserData.getInstance().getSessionId())) || (!matchSession && !obj.optString(sessionIdKey).equals(UserData.getInstance().getSessionId()))) {
                        array.put(obj);
                    }
                }
            }
            return array;
        } catch (Exception e) {
            SdkLogger.error(e.getMessage() + "");
        }
        return array;
    }

    /**
     * Each key of the promotion map is itself a map from item property to event name, and its
     * value is the campaign id. Every item whose event name equals this event is completed.
     */
    public final void triggerObGoals(String event) {
        try {
            //parse goals onboarding to determine which should be triggered...
            Map map = PromotionManager.getInstance().getPromotionMap();
            for (Map chgMap : (Set<Map>) map.keySet()) {
                String campaignId = (String) map.get(chgMap);
                // Lists with no campaign id, or with no item for this event, are skipped before
                // the inner scan.
                if (TextUtils.isEmpty(campaignId) || !chgMap.containsValue(event)) {
                    continue;
                }
                // The inner loop does not stop at the first match, so one event can complete
                // several items in the same list.
                for (Object key : chgMap.keySet()) {
                    if (chgMap.get(key) != null && ((String) chgMap.get(key)).equals(event)) {
                        sendObGoalEvent(campaignId, event, (String) key);
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to add OB goal event " + e.getMessage());
        }
    }

    /**
     * Stores the event under the item property and reports progress. This only happens when the
     * value stored for that property differs from the event, so recording the same event again
     * sends nothing twice.
     */
    public void sendObGoalEvent(String campaignId, String event, String obProperty) {
        try {
            String dataValue = PromoStorage.getInstance().getSdkString(storageKey, obProperty);
            if (TextUtils.isEmpty(dataValue) || !dataValue.equals(event)) {
                //set campaign attributes
                PromoStorage.getInstance().putValue(storageKey, obProperty, (Object) event);
                //send progress attribute that includes number of OB items done
                ABBI.setUserAttribute("oblist_" + campaignId, getCompletionPercentage(campaignId));
                //send OB item completed event
                EventManager.getInstance().sendOBItemCompleted(event, campaignId, obProperty);
            }
        } catch (Exception e) {
            SdkLogger.error("failed to send OB goal event " + e.getMessage());
        }
    }


    /**
     * Synchronized so that two threads appending to the same event's array do not interleave their
     * reads and writes of goalsData.
     */
    public synchronized void recordGoalEvent(String event, Map eventProps, String type) {
        try {
            // The goal is sent before anything is stored. If the history is null, the event is
            // still sent, but it is not kept.
            EventManager.getInstance().sendGoal(event, new JSONObject(eventProps), type);

            JSONObject newEvent = new JSONObject();
            newEvent.put(triggerKey, type);
            newEvent.put(timestampKey, System.currentTimeMillis());
            newEvent.put(sessionIdKey, UserData.getInstance().getSessionId());
            JSONObject propJson = null;
            // With no properties, propJson stays null. org.json's put with a null value removes
            // the key, so the entry then has no "data" field, and attribute filters in
            // countMatchingGoals skip it.
            if (eventProps.size() > 0) {
                propJson = new JSONObject();
                for (Object propKey : eventProps.keySet()) {
                    propJson.put((String) propKey, eventProps.get(propKey));
                }
            }
            newEvent.put(dataKey, propJson);
            if (goalsData != null) {
                JSONArray existingArray = new JSONArray();

                // An event seen for the first time starts a new array. Otherwise the entry is
                // appended to the existing array in place.
                if (goalsData.optJSONArray(event) != null) {
                    existingArray = goalsData.optJSONArray(event);
                }
                existingArray.put(newEvent);
                goalsData.put(event, existingArray);
            }
            // The history is saved before onboarding matching, so the stored history already
            // includes this event if a later step fails.
            saveGoals();
            triggerObGoals(event);
        } catch (Exception e) {
            SdkLogger.error("" + e.getMessage());
        }
    }

    /**
     * Returns how many entries are stored under the given key in the history, or 0 if there are
     * none or the history is null.
     */
    public int getGoalCount(String promoId) {
        try {
            if (goalsData != null) {
                JSONArray goalArray = goalsData.optJSONArray(promoId);
                if (goalArray != null) {
                    return goalArray.length();
                } else {
                    return 0;
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return 0;
    }

    /**
     * Finds the onboarding map whose campaign id matches, then returns the share of its items that
     * have a non-empty stored value, as a whole percent. A campaign with no map gives 0.
     */
    public int getCompletionPercentage(String campaignId) {
        try {
            Map map = PromotionManager.getInstance().getPromotionMap();
            for (Map completionMap : (Set<Map>) map.keySet()) {
                if (map.get(completionMap) == null) {
                    continue;
                }
                if (((String) map.get(completionMap)).equals(campaignId)) {
                    int totalItems = completionMap.size();
                    int itemsCompleted = 0;
                    for (Object key : completionMap.keySet()) {
                        String dataValue = PromoStorage.getInstance().getSdkString(storageKey, (String) key);
                        if (!TextUtils.isEmpty(dataValue)) {
                            itemsCompleted++;
                        }
                    }

                    // For example, 2 done out of 3 gives 200 / 3f = 66.67, cast down to 66. An
                    // empty map gives 0 / 0f, which is NaN, and casts to 0.
                    return (int) (itemsCompleted * 100 / (float) totalItems);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to countPercentage " + e.getMessage());
        }
        return 0;
    }

    /**
     * The whole history is written as one string under "GOALS", replacing the previous copy.
     */
    public final void saveGoals() {
        try {
            if (goalsData != null) {
                PromoStorage.getInstance().putValue(storageKey, "GOALS", (Object) goalsData.toString());
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage() + "");
        }
    }
}
