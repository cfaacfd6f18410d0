/*
 * Holds optional native element-matching flags, a text regex and an integer method code, where a
 * null field means unset. Instances come from a JSON object, from a copy or from explicit values.
 * The getters turn null into false, an empty string or SelectorConfig.defaultFeMethod. mergeFrom
 * and mergeConfigs fill the unset fields of one config from another, and toJson writes the fields
 * back under the same keys the JSON constructor reads.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public class NativeConfig {

    public Boolean ignoreText;
    public String textMatchRegex;
    public Boolean ignoreId;
    public Boolean matchAccessibilityId;
    public Boolean ignoreClassName;
    public Integer feMethod;

    /**
     * Copies through the getters, so unset fields of e do not stay null: a null ignoreText becomes
     * false, a null regex becomes an empty string and a null feMethod becomes the current
     * SelectorConfig.defaultFeMethod.
     */
    public NativeConfig(NativeConfig e) {
        this(
                e.isIgnoreText(),
                e.getTextMatchRegex(),
                e.isIgnoreId(),
                e.isMatchAccessibilityId(),
                e.isIgnoreClassName(),
                e.getFeMethod()
        );
    }

    public NativeConfig(Boolean ignoreText, String textMatchRegex, Boolean ignoreId, Boolean matchAccessibilityId, Boolean ignoreClassName, Integer feMethod) {
        this.ignoreText = ignoreText;
        this.textMatchRegex = textMatchRegex;
        this.ignoreId = ignoreId;
        this.matchAccessibilityId = matchAccessibilityId;
        this.ignoreClassName = ignoreClassName;
        this.feMethod = feMethod;
    }

    public NativeConfig(JSONObject jObject) {
        // has() separates an absent key, which stays null, from a present one; a present value
        // that cannot be coerced reads as false or 0 through the opt methods.
        this(
                jObject.has("ignore_text") ? jObject.optBoolean("ignore_text") : null,
                jObject.has("text_match_regex") ? jObject.optString("text_match_regex") : null,
                jObject.has("ignore_id") ? jObject.optBoolean("ignore_id") : null,
                jObject.has("match_accessibility_id") ? jObject.optBoolean("match_accessibility_id") : null,
                jObject.has("ignore_class_name") ? jObject.optBoolean("ignore_class_name") : null,
                jObject.has("fe_method") ? jObject.optInt("fe_method") : null
        );
    }

    /**
     * Mutates and returns target when both are non-null, and target's set fields win; otherwise it
     * returns whichever argument is non-null, or null if both are. Example: target ignoreId null
     * and source ignoreId true leave target with ignoreId true.
     */
    public static NativeConfig mergeConfigs(NativeConfig source, NativeConfig target) {

        if (source == null) {
            return target;
        } else if (target == null) {
            return source;
        } else {
            target.mergeFrom(source);
            return target;
        }
    }

    public int getFeMethod() {
        return feMethod != null ? feMethod : SelectorConfig.defaultFeMethod;
    }

    /**
     * Fills only null fields and reads copyFrom through its getters, so a field unset on both
     * sides becomes a concrete default rather than staying null; after a merge every field is
     * non-null and toJson writes every key.
     */
    public final void mergeFrom(NativeConfig copyFrom) {
        if (ignoreText == null) ignoreText = copyFrom.isIgnoreText();
        if (textMatchRegex == null) textMatchRegex = copyFrom.getTextMatchRegex();
        if (ignoreId == null) ignoreId = copyFrom.isIgnoreId();
        if (matchAccessibilityId == null) matchAccessibilityId = copyFrom.isMatchAccessibilityId();
        if (ignoreClassName == null) ignoreClassName = copyFrom.isIgnoreClassName();
        if (feMethod == null) feMethod = copyFrom.getFeMethod();
    }

    public void setIgnoreText(Boolean ignoreText) {
        this.ignoreText = ignoreText;
    }

    public String getTextMatchRegex() {
        return textMatchRegex != null ? textMatchRegex : "";
    }

    public boolean isIgnoreClassName() {
        return ignoreClassName != null ? ignoreClassName : false;
    }

    public boolean isIgnoreId() {
        return ignoreId != null ? ignoreId : false;
    }

    public boolean isIgnoreText() {
        return ignoreText != null ? ignoreText : false;
    }

    public boolean isMatchAccessibilityId() {
        return matchAccessibilityId != null ? matchAccessibilityId : false;
    }

    /**
     * JSONObject.put with a null value removes the key, so unset fields are left out and read back
     * as null by the JSON constructor.
     */
    public JSONObject toJson() {

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("ignore_text", ignoreText);
            jObject.put("text_match_regex", textMatchRegex);
            jObject.put("ignore_id", ignoreId);
            jObject.put("match_accessibility_id", matchAccessibilityId);
            jObject.put("ignore_class_name", ignoreClassName);
            jObject.put("fe_method", feMethod);

        } catch (Exception e) {
            SdkLogger.error("Exception: " + e.getMessage());
        }
        return jObject;
    }
}
