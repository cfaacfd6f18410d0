package abbi.io.abbisdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Lazily created singleton that records which CTAs fired, per screen, in the current and previous
 * sessions, and persists both sets in PromoStorage when enabled.
 */
public class CtaTriggerManager {
    public static String managerKey = "CTA_MANAGER";
    public static String currentSessionKey = "CTA_TRIGGERED_CURRENT_SESSION";
    public static String previousSessionKey = "CTA_TRIGGERED_PREVIOUS_SESSION";
    /**
     * getInstance has no synchronisation, so two threads calling it at once may each build an
     * instance.
     */
    public static CtaTriggerManager instance = null;

    public boolean enabled;
    /**
     * Holds information about previous sessions CTAs
     */
    public Set<String> previousSessionTriggers;

    /**
     * Holds information about this session CTAs
     */
    public Set<String> currentSessionTriggers;


    public CtaTriggerManager(){
        previousSessionTriggers = new HashSet<>();
        currentSessionTriggers = new HashSet<>();
        // Defaults to enabled with empty sets. When there is no AppConfig or an exception occurs,
        // nothing is loaded from storage.
        enabled = true;
        try {
            AppConfig appConfig = UserData.getInstance().getAppConfig();
            if(appConfig != null) {
                enabled = appConfig.isCtaStorageEnabled();

                if(enabled) {
                    Object prevSessionTriggered = PromoStorage.getInstance().getStoredValue(managerKey, previousSessionKey);
                    if (prevSessionTriggered != null) {
                        previousSessionTriggers = parseTriggerSet(prevSessionTriggered);
                    }

                    Object currentSessionTriggered = PromoStorage.getInstance().getStoredValue(managerKey, currentSessionKey);
                    if (currentSessionTriggered != null) {
                        currentSessionTriggers = parseTriggerSet(currentSessionTriggered);
                    }
                }
            }
        }catch (Exception e){
            SdkLogger.error(e.getMessage());
        }
    }

    public static CtaTriggerManager getInstance(){
        if(instance == null){
            instance = new CtaTriggerManager();
        }
        return instance;
    }


    @SuppressWarnings("unchecked")
    public final HashSet<String> parseTriggerSet(Object stringSetObject) {
        HashSet<String> stringSet = new HashSet<>();

        try {
            String setAsString = stringSetObject.toString();
            // ignore the open and close brackets.
            String trimmedSetString = setAsString.substring(1, setAsString.length() -1);
            if (!TextUtils.isEmpty(trimmedSetString)) {
                String[] tokenSet = trimmedSetString.split(", ");

                stringSet = new HashSet<>(Arrays.asList(tokenSet));
            }

        } catch (Exception e) {
            SdkLogger.error("failed to convert Object to hashSet " + e.getMessage());
        }

        return stringSet;
    }


    /**
     * Notify manager On triggered event
     * @param screenName screenName where action originated
     * @param ctaKey key of the cta that caused the event
     */
    public void recordTrigger(String screenName, String ctaKey){
        try{
            // Each trigger stores two entries, "screen,key" and "screen,ANY", so a lookup can
            // match either the exact CTA or any CTA on that screen.
            String triggerInfoSpecific= String.format("%s,%s", screenName, ctaKey);
            String triggerInfoAny= String.format("%s,%s", screenName, "ANY");
            currentSessionTriggers.add(triggerInfoSpecific);
            currentSessionTriggers.add(triggerInfoAny);
            // Entries stay in memory even when disabled; only persistence is skipped.
            if(enabled) {
                PromoStorage.getInstance().putValue(managerKey, currentSessionKey, currentSessionTriggers);
            }
        }catch (Exception e){
            SdkLogger.error(e.getMessage());
        }
    }



    /**
     * check if cta was triggered in this session
     * @param targetIdentifier trigger entry to look up
     * @return true if it was triggered, false otherwise
     */
    public boolean isTriggeredThisSession(String targetIdentifier){
        if(currentSessionTriggers != null){
            return  currentSessionTriggers.contains(targetIdentifier);
        }
        return false;
    }


    /**
     * Moves this session's triggers into the previous sessions set and stores both
     */
    public void rollOverSession(){
        if(currentSessionTriggers !=null){
            // Previous triggers only grow across rollovers and are never trimmed.
            previousSessionTriggers.addAll(currentSessionTriggers);
            currentSessionTriggers.clear();
        }

        if(enabled) {
            PromoStorage.getInstance().putValue(managerKey, currentSessionKey, currentSessionTriggers);
            PromoStorage.getInstance().putValue(managerKey, previousSessionKey, previousSessionTriggers);
        }
    }


    /**
     * Check if cta was triggered in a previous session
     * @param targetIdentifier trigger entry to look up
     * @return true if it was triggered, false otherwise
     */
    public boolean wasTriggeredLastSession(String targetIdentifier){
        if(previousSessionTriggers != null){
            return  previousSessionTriggers.contains(targetIdentifier);
        }
        return false;
    }



    public ArrayList<String> getTriggeredTargets(String distriId){
        ArrayList<String> selectedOptions = new ArrayList<>();
        for (String item: previousSessionTriggers){
            // This is a prefix match, so an id of "ab" also matches "abc,...". Only the CTA part
            // after the first comma is returned, and ANY entries are skipped.
            if(item.startsWith(distriId)) {
                String[] triggerId = item.split(",");
                if(triggerId.length > 1){
                    if(!triggerId[1].equals("ANY")) {
                        selectedOptions.add(triggerId[1]);
                    }
                }
            }
        }
        return selectedOptions;
    }

}
