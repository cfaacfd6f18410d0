/*
 * Holds the parsed animation settings as plain fields, fixed at construction and read through
 * getters.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * Enter/exit animation of a campaign view, read from the "animation" JSON of a flow or step:
 * type ("fade", "slide", "scale" or "none"), duration in ms and, for "slide", the edge the view
 * comes from ("top", "bottom", "left" or "right").
 */
public class GestureConfig {
    public String type;
    public long duration;
    public String direction;

    /**
     * Missing keys give a 300 ms fade that slides, when asked to, from the bottom.
     */
    public GestureConfig(JSONObject json) {
        type = json.optString("type", "fade");
        // A missing or non-numeric duration gives 300 ms.
        duration = json.optLong("duration", 300);
        // Read for every type, although only a slide uses it.
        direction = json.optString("direction", "bottom");
    }

    public String getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public String getDirection() {
        return direction;
    }
}
