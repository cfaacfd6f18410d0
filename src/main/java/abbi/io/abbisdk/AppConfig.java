/*
 * Turns a JSON configuration into typed settings. The constructor stores the raw object and
 * assigns defaults, then parseAppDefinition reads the "__ctx__" object and its "app" block,
 * calling one parse helper per section; each helper overwrites its fields only for the keys it
 * finds. Some helpers have effects beyond this object: the runtime section can install an
 * exception handler and hand filtered event names to ActivityTracker2, and app type 11 turns on
 * debug mode. The settings live in the public fields and are read back through getters; the
 * JSONObject this class extends is not filled by the shown code.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig extends JSONObject {

    /**
     * The unmodified input, which may be null. parseAppDefinition reads "__ctx__" and the
     * top-level "enabled" flag from it, and parseMultiLanguage reads "languages".
     */
    public final JSONObject root;
    /**
     * Starts empty. It is replaced by the context's "caps" object, which makes it null when that
     * key is missing; only when there is no context at all does it receive the defaults from
     * parseAppDefinition.
     */
    public JSONObject caps;
    public JSONArray actions;
    public JSONObject context;
    public ArrayList<AttributeModel> attributes;
    public ArrayList<ElementDescription> ignoredViews;
    public JSONObject elements;
    public JSONObject lists;

    /**
     * Held in milliseconds, although the config supplies seconds; parsePowerMode does the
     * conversion.
     */
    public int powerModeInterval;
    public int powerModeTaps;
    public String powerModePassword;
    public boolean accessibilityEnabled = false;

    public boolean enabled;
    public JSONObject langNames;
    public JSONObject locales;

    public SelectorConfig feFlags = null;

    /**
     * The same 1800 is the fallback in parseRuntimeConfig, so the value does not change whether
     * the runtime section is missing or only lacks fetch_interval.
     */
    public long fetchInterval = 1800;
    public boolean updateSwtFootprint = true;
    public boolean ctaStorageEnabled = true;
    public boolean eventsEnabled = false;
    /**
     * The three offline limits are set only by parseOfflineMode, so they stay 0 when the config
     * has no "app" block.
     */
    public int offlineDays;
    public int offlineFiles;
    public int offlineRecords;

    public boolean requestAccessibilityFocus = false;
    public boolean customBalloonEnabled = false;
    /**
     * Stays null until a maybe_frequency object appears in the config.
     */
    public String maybeFrequencyType;
    public int maybeFrequencyInterval;
    public boolean promoCachingDisabled = false;
    public String screenshotMode = "off";
    public boolean accountApprovalEnabled = false;
    public boolean multiLanguageEnabled = false;

    /**
     * The defaults have to be in place before parsing, because the helpers skip absent sections.
     * caps must also be non-null here so that the no-context branch can put defaults into it.
     */
    public AppConfig(JSONObject jsonObject) {
        powerModeInterval = 5 * 1000;
        caps = new JSONObject();
        attributes = new ArrayList<>();
        ignoredViews = new ArrayList<>();
        elements = new JSONObject();
        actions = new JSONArray();
        powerModeTaps = 5;
        powerModePassword = "1";
        this.root = jsonObject;

        parseAppDefinition();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isEventsEnabled() {
        return eventsEnabled;
    }

    public boolean isMultiLanguageEnabled() {
        return multiLanguageEnabled;
    }

    public boolean isPromoCachingDisabled() {
        return promoCachingDisabled;
    }

    /**
     * Depends on context, which parseAppDefinition sets first; without a context, lists stays
     * null.
     */
    public final void parseLists() {
        if (context != null) {
            lists = context.optJSONObject("lists");
        }
    }

    /**
     * Depends on multiLanguageEnabled, which parseAccountSettings sets earlier in
     * parseAppDefinition. When the flag is off or "languages" is missing, langNames and locales
     * stay null.
     */
    public final void parseMultiLanguage() {
        try {
            if (root != null && multiLanguageEnabled) {
                JSONObject langData = root.optJSONObject("languages");
                if (langData != null) {
                    langNames = langData.optJSONObject("lang_name");
                    locales = langData.optJSONObject("locales");
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to parse MultiLangData" + e.getMessage());
        }
    }

    /**
     * Scans the actions array for any entry whose "name" is "track_activity_callback". It returns
     * false for a null or empty array, and also when an entry is not an object: getJSONObject then
     * throws, and the exception is logged.
     */
    public boolean hasTrackActivityCallback() {
        try {
            if (actions != null && actions.length() > 0)
                for (int i = 0; i < actions.length(); i++) {
                    String type = actions.getJSONObject(i).optString("name");
                    if (!TextUtils.isEmpty(type) && type.equals("track_activity_callback")) {
                        return true;
                    }
                }
        } catch (Exception exception) {
            SdkLogger.error(exception.getMessage());
        }
        return false;
    }

    /**
     * Only the value 11 has an effect. The default of 10, and every other value, leaves the debug
     * mode alone.
     */
    public final void applyVersionFlags(int versionNumber) {
        switch (versionNumber) {
            case 11:
                SdkConfig.setDebugMode(true);
                break;
        }
    }

    /**
     * A missing "accessibility" block leaves both fields as they were. A block that lacks either
     * key sets that flag to false.
     */
    public final void parseAccessibility(JSONObject jsonObject) {
        try {
            JSONObject accessibilityObject = jsonObject.optJSONObject("accessibility");
            if (accessibilityObject != null) {
                accessibilityEnabled = accessibilityObject.optBoolean("enabled", false);
                requestAccessibilityFocus = accessibilityObject.optBoolean("requestAccessibilityFocus", false);
            }
        } catch (Exception e) {
            SdkLogger.error("parseAccessibility failed");
        }
    }

    public boolean shouldUpdateSwtFootprint() {
        return updateSwtFootprint;
    }

    public JSONArray getActions() {
        return actions;
    }

    /**
     * optBoolean without a fallback returns false, so a settings block that lacks a key switches
     * that feature off.
     */
    public final void parseAccountSettings(JSONObject jsonObject) {
        try {
            JSONObject accountSettings = jsonObject.optJSONObject("account_settings");
            if (accountSettings != null) {
                accountApprovalEnabled = accountSettings.optBoolean("account_approval_enabled");
                multiLanguageEnabled = accountSettings.optBoolean("multi_language_enabled");
            }
        } catch (Exception e) {
            SdkLogger.error("parseMaybeFrequency failed " + e.getMessage());
        }
    }

    public ArrayList<AttributeModel> getAttributes() {
        return attributes;
    }

    /**
     * Builds a new list and swaps it in only at the end. If "attributes" is missing, the null
     * array throws; a bad element throws as well. Either way the exception is swallowed and the
     * whole earlier list is kept, which is empty unless set before.
     */
    public final void parseAttributes(JSONObject jsonObject) {
        try {
            ArrayList<AttributeModel> parsedAttributes = new ArrayList<>();
            JSONArray attributesArray = jsonObject.optJSONArray("attributes");
            for (int j = 0; j < attributesArray.length(); j++) {
                JSONObject attributePayload = attributesArray.getJSONObject(j);
                AttributeModel attribute = new AttributeModel(attributePayload);
                parsedAttributes.add(attribute);
            }
            attributes = parsedAttributes;
        } catch (Exception e) {
        }
    }

    public JSONObject getCaps() {
        return caps;
    }

    /**
     * Each entry is a string that holds JSON text and is parsed into its own object; empty strings
     * are skipped. Entries are appended to the existing list, so when one entry fails, the ones
     * before it stay in the list and the rest are not read.
     */
    public final void parseIgnoredViews(JSONObject jsonObject) {
        try {
            JSONObject captureConfig = jsonObject.optJSONObject("capture_config");
            if (captureConfig != null) {
                JSONArray ignoredViewArray = captureConfig.optJSONArray("ignored_views");
                if (ignoredViewArray != null) {
                    for (int i = 0; i < ignoredViewArray.length(); i++) {
                        String viewPart = ignoredViewArray.getString(i);
                        if (!TextUtils.isEmpty(viewPart)) {
                            JSONObject partObject = new JSONObject(viewPart);
                            ignoredViews.add(new ElementDescription(partObject));
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public JSONObject getElements() {
        return elements;
    }

    public final void parseCustomBalloon(JSONObject jsonObject) {
        try {
            JSONObject customBalloonConfig = jsonObject.optJSONObject("custom_balloon");
            if (customBalloonConfig != null) {
                customBalloonEnabled = customBalloonConfig.optBoolean("enabled", false);
            }
        } catch (Exception e) {
            SdkLogger.error("parseCustomBalloon failed");
        }
    }

    public SelectorConfig getFeFlags() {
        return feFlags;
    }

    /**
     * Events reach ActivityTracker2 only when the array has at least one entry; a missing or empty
     * array sends nothing.
     */
    public final void parseFilteredEvents(JSONObject jsonObject){
        List<String> e = new ArrayList<>();
        try {
            JSONArray eventsToIgnore = jsonObject.optJSONArray("filtered_sdk_events");
            if (eventsToIgnore != null && eventsToIgnore.length() > 0){
                for (int i = 0; i < eventsToIgnore.length(); i++) {
                    e.add(eventsToIgnore.getString(i));
                }
                ActivityTracker2.getInstance().addPendingEvents(e);
            }
        } catch (Exception exception) {
            SdkLogger.error("parseEventsToIgnore failed " + exception.getMessage());
        }
    }

    public long getFetchInterval() {
        return fetchInterval;
    }

    /**
     * The "fe_flags" object is passed to SelectorConfig even when it is null. If that constructor
     * throws, feFlags keeps its earlier value, which starts as null.
     */
    public final void parseFeFlags(JSONObject jsonObject) {
        try {
            JSONObject feFlagConfig = jsonObject.optJSONObject("fe_flags");
            feFlags = new SelectorConfig(feFlagConfig);
        } catch (Exception e) {
        }
    }

    public ArrayList<ElementDescription> getIgnoredViews() {
        return ignoredViews;
    }

    /**
     * optString returns "" for a missing type, so the equals check cannot meet a null. The
     * interval is read only when the type is not "random"; for "random" it keeps its earlier
     * value, 0 unless set before.
     */
    public final void parseMaybeFrequency(JSONObject jsonObject) {
        try {
            JSONObject maybeFrequency = jsonObject.optJSONObject("maybe_frequency");
            if (maybeFrequency != null) {
                this.maybeFrequencyType = maybeFrequency.optString("type");
                if (!maybeFrequencyType.equals("random")) {
                    this.maybeFrequencyInterval = maybeFrequency.optInt("interval");
                }
            }
        } catch (Exception exception) {
            SdkLogger.error("parseMaybeFrequency failed " + exception.getMessage());
        }
    }

    /**
     * The defaults of 5 days, 1000 files and 10 records apply only when the whole section is
     * missing. A section that lacks a key gets 0 for it, because optInt has no fallback here.
     */
    public final void parseOfflineMode(JSONObject jsonObject) {
        JSONObject offlineModeConfig = jsonObject.optJSONObject("offline_mode");
        if (offlineModeConfig == null) {
            offlineDays = 5;
            offlineFiles = 1000;
            this.offlineRecords = 10;
        } else {
            offlineDays = offlineModeConfig.optInt("num_of_days");
            offlineFiles = offlineModeConfig.optInt("num_of_files");
            this.offlineRecords = offlineModeConfig.optInt("num_of_records");
        }
    }

    public boolean isAccountApprovalEnabled() {
        return accountApprovalEnabled;
    }

    /**
     * The interval is given in seconds: 3 becomes 3000 ms, while a missing value, 0 or a negative
     * number falls back to 5000 ms. Taps and password have their own fallbacks, 5 and "1".
     */
    public final void parsePowerMode(JSONObject jsonObject) {
        JSONObject powerModeConfig = jsonObject.optJSONObject("power_mode");
        if (powerModeConfig != null) {
            int interval = powerModeConfig.optInt("interval", -1);
            powerModeInterval = interval > 0 ? interval * 1000 : 5 * 1000;
            powerModeTaps = powerModeConfig.optInt("num_of_taps", 5);

            powerModePassword = powerModeConfig.optString("password_version", "1");
        }
    }

    public boolean isAccessibilityEnabled() {
        return accessibilityEnabled;
    }

    /**
     * eventsEnabled defaults to true only when an "events" block is present; with no block it
     * stays false. The exception handler is installed unless error_handling.enabled is explicitly
     * false, so it is also installed when the error_handling block is absent. Filtered events are
     * read from this same runtime object.
     */
    public final void parseRuntimeConfig(JSONObject jsonObject) {
        try {
            JSONObject runtimeConfig = jsonObject.optJSONObject("runtime_config");
            if (runtimeConfig != null) {
                this.fetchInterval = runtimeConfig.optLong("fetch_interval", 1800);
                this.ctaStorageEnabled = runtimeConfig.optBoolean("cta_manager_storage_enabled", true);
                this.updateSwtFootprint = runtimeConfig.optBoolean("update_swt_footprint_on_first_ui_step", true);

                JSONObject eventsConfig = runtimeConfig.optJSONObject("events");
                if (eventsConfig != null) {
                    eventsEnabled = eventsConfig.optBoolean("enabled", true);
                }
                JSONObject errorHandling = runtimeConfig.optJSONObject("error_handling");
                if (errorHandling == null || errorHandling.optBoolean("enabled", true)) {
                    ActivityTracker2.getInstance().installExceptionHandler();
                }
                parseFilteredEvents(runtimeConfig);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public boolean isRequestAccessibilityFocus() {
        return requestAccessibilityFocus;
    }

    public boolean isCustomBalloonEnabled() {
        return customBalloonEnabled;
    }

    public JSONObject getLists() {
        return this.lists;
    }

    public int getOfflineRecords() {
        return offlineRecords;
    }

    public int getOfflineDays() {
        return offlineDays;
    }

    public int getOfflineFiles() {
        return offlineFiles;
    }

    public int getMaybeFrequencyInterval() {
        return maybeFrequencyInterval;
    }

    public String getMaybeFrequencyType() {
        return maybeFrequencyType;
    }

    public JSONObject getLocales() {
        return locales;
    }

    public JSONObject getLangNames() {
        return langNames;
    }

    public int getPowerModeInterval() {
        return powerModeInterval;
    }

    public int getPowerModeTaps() {
        return powerModeTaps;
    }

    public String getPowerModePassword() {
        return powerModePassword;
    }

    public String getScreenshotMode() {
        return screenshotMode;
    }

    /**
     * The context comes from "__ctx__", while the enabled flag comes from the top level of root.
     * parseAccountSettings must run before parseMultiLanguage, which this sequence keeps. An
     * exception logs one message and skips every step after it, including enabled, lists and the
     * version flags.
     */
    public final void parseAppDefinition() {
        try {
            context = root != null ? root.optJSONObject("__ctx__") : null;
            int versionNumber = 10;

            if (context != null) {
                caps = context.optJSONObject("caps");
                JSONObject app = context.optJSONObject("app");
                if (app != null) {
                    actions = app.optJSONArray("actions");
                    elements = app.optJSONObject("elements");
                    // The app's "type" doubles as the version number given to applyVersionFlags;
                    // when it is absent, 10 is used, and 10 changes nothing.
                    versionNumber = app.optInt("type", 10);
                    parseAttributes(app);
                    parseIgnoredViews(app);
                    parsePowerMode(app);
                    parseRuntimeConfig(app);
                    parseOfflineMode(app);
                    parseAccessibility(app);
                    parseCustomBalloon(app);
                    parseMaybeFrequency(app);
                    parseAccountSettings(app);
                    parseFeFlags(app);
                    app.optJSONObject("monitoring");
                    boolean captureSwitches = app.optBoolean("capture_swt");

                    screenshotMode = app.optString("screenshotMode", "off");
                    promoCachingDisabled = app.optBoolean("disable_promo_caching", false);
                }
            } else {
                // Used only when root has no "__ctx__": the impression delta becomes 30 * 1000 =
                // 30000 and the session cap 10. Chaining works because put returns the same
                // object.
                caps.put("imps_delta", 30 * 1000).put("max_session_imps", 10);
            }

            // Enabled only when root exists and its own "enabled" is true; a missing key counts as
            // false.
            this.enabled = root != null && root.optBoolean("enabled", false);
            parseMultiLanguage();
            parseLists();
            applyVersionFlags(versionNumber);
        } catch (Exception e) {
            SdkLogger.error("=== ERR Failed parse app def model");
        }
    }

    public boolean isCtaStorageEnabled() {
        return ctaStorageEnabled;
    }

}
