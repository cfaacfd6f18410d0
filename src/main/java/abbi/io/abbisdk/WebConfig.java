/*
 * Holds three web matching flags that come from JSON keys, from a copy or from direct values;
 * toJson writes them back under the same keys the JSON constructor reads.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public class WebConfig {

    public boolean ignoreText;
    public boolean ignoreId;
    public boolean identifyByText;

    public WebConfig(JSONObject jObject) {
        // Missing keys read as false except IsIgnoreId, which defaults to true. The arguments are
        // ordered text, identify-by-text, id to match the three-argument constructor.
        this(jObject.optBoolean("IsIgnoreText"), jObject.optBoolean("IsIdentifyByText"), jObject.optBoolean("IsIgnoreId", true));
    }

    public WebConfig(WebConfig copyFrom) {
        this(copyFrom.isIgnoreText(), copyFrom.isIdentifyByText(), copyFrom.isIgnoreId());
    }

    public WebConfig(boolean ignoreText, boolean identifyByText, boolean ignoreId) {
        this.ignoreText = ignoreText;
        this.identifyByText = identifyByText;
        this.ignoreId = ignoreId;
    }

    public boolean isIdentifyByText() {
        return this.identifyByText;
    }

    public boolean isIgnoreId() {
        return this.ignoreId;
    }

    public boolean isIgnoreText() {
        return this.ignoreText;
    }

    public JSONObject toJson() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("IsIgnoreText", ignoreText);
            jObject.put("IsIdentifyByText", identifyByText);
            jObject.put("IsIgnoreId", ignoreId);
        } catch (Exception e) {
            SdkLogger.error("Exception: " + e.getMessage());
        }
        return jObject;
    }
}
