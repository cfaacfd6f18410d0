/*
 * Reads side image settings from a JSON object: direction defaults to "left", missing numbers
 * default to 0, and the getters return the parsed fields.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * Configuration of a side image: direction, url, size, paddings and accessibility label.
 */

public class SideImageConfig {

    public String direction = "left";
    public String url;
    public int size;
    public int paddingLeft;
    public int paddingRight;
    public String accessibilityLabel;

    public SideImageConfig(JSONObject jsonObject) {
        try {
            // Missing keys fall back to defaults instead of throwing. A null jsonObject throws
            // inside the try, is logged, and leaves every field at its initial value.
            this.direction = jsonObject.optString("direction", "left");
            this.url = jsonObject.optString("url");
            this.size = jsonObject.optInt("size");
            this.paddingLeft = jsonObject.optInt("padding-left");
            this.paddingRight = jsonObject.optInt("padding-right");
            this.accessibilityLabel = jsonObject.optString("accessibilityLabel");
        }catch (Exception e){
            SdkLogger.error(e.getMessage() + "");
        }
    }

    public String getAccessibilityLabel() {return accessibilityLabel;}

    public String getDirection() {return this.direction;}

    public int getPaddingLeft() { return this.paddingLeft; }

    public int getPaddingRight() {
        return this.paddingRight;
    }

    public int getSize() {
        return this.size;
    }

    public String getUrl() {return this.url;}

}
