/*
 * Bundles a screen-ignore flag with optional web and native matching configs. Instances are built
 * with defaults, by deep copy or from JSON, and toJson writes them back. defaultFeMethod is a
 * shared mutable static that NativeConfig.getFeMethod returns when a native config has no method
 * set.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public class SelectorConfig {

    public static int defaultFeMethod = 2;

    public boolean ignoreScreen;

    public WebConfig webConfig;
    public NativeConfig nativeConfig;

    public SelectorConfig() {
        ignoreScreen = false;
        webConfig = null;
        // Uses the literal 2 rather than defaultFeMethod, so changing the static later does not
        // alter configs built here.
        nativeConfig = new NativeConfig(false, null, false, false, false, 2);
    }

    public SelectorConfig(SelectorConfig copyFrom) {
        ignoreScreen = copyFrom.isIgnoreScreen();
        // Each sub-config is rebuilt through its copy constructor, so changes to this instance's
        // sub-configs do not reach copyFrom's; a null stays null.
        webConfig = copyFrom.getWebConfig() != null ? new WebConfig(copyFrom.getWebConfig()) : null;
        nativeConfig = copyFrom.getNativeConfig() != null ? new NativeConfig(copyFrom.getNativeConfig()) : null;
    }

    public SelectorConfig(JSONObject jObject) {
        // A missing or non-boolean ignore_screen reads as false, and a missing or non-object "web"
        // or "native" entry leaves that sub-config null.
        ignoreScreen = jObject.optBoolean("ignore_screen");
        webConfig = jObject.optJSONObject("web") != null ? new WebConfig(jObject.optJSONObject("web")) : null;
        nativeConfig = jObject.optJSONObject("native") != null ? new NativeConfig(jObject.optJSONObject("native")) : null;
    }

    public NativeConfig getNativeConfig() {
        return nativeConfig;
    }

    public WebConfig getWebConfig() {
        return webConfig;
    }
    public boolean isIgnoreScreen() {
        return this.ignoreScreen;
    }

    public JSONObject toJson() {

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("ignore_screen", ignoreScreen);
            // Null sub-configs are omitted, which matches the JSON constructor's null result for
            // missing keys.
            if (webConfig != null) {
                jObject.put("web", webConfig.toJson());
            }
            if (nativeConfig != null) {
                jObject.put("native", nativeConfig.toJson());
            }

        } catch (Exception e) {
            SdkLogger.error("Exception: " + e.getMessage());
        }
        return jObject;
    }
}
