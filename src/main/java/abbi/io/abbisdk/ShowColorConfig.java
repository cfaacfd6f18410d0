/*
 * Holds a show flag and a colour read from optional JSON.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * UI configuration holder for show: true with color: #...
 */
public class ShowColorConfig {

    public boolean show;
    public String color = SdkConstants.dividerColor;

    public ShowColorConfig(JSONObject json) {
        // With null JSON, show stays false and color keeps the default; a missing "show" key
        // defaults to true.
        if (json != null) {
            show = json.optBoolean("show", true);
            color = json.optString("color",SdkConstants.dividerColor);
        }
    }

    public String getColor() {
        return color;
    }

    public boolean isShow() {
        return show;
    }
}
