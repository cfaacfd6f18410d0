/*
 * Reads only the captured screen size from the capture position and derives the orientation from
 * it; the element size and position fields are not read. Missing fields read as 0, and a 0 by 0
 * screen counts as portrait.
 */
package abbi.io.abbisdk;

import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * Where a step's element was captured, from the capture_position JSON that WalkthroughElement
 * writes (screenWidth, screenHeight, elementWidth, elementHeight, x, y). The screen size tells the
 * orientation the element was captured in.
 */
public class ElementAnchor {
    public final int screenWidth;
    public final int screenHeight;

    public ElementAnchor(JSONObject position) {
        screenWidth = position.optInt("screenWidth");
        screenHeight = position.optInt("screenHeight");
    }

    /**
     * Configuration.ORIENTATION_LANDSCAPE for a screen wider than high, ORIENTATION_PORTRAIT
     * otherwise, so it compares with ViewUtils.getOrientation().
     */
    public int getOrientation() {
        return screenWidth > screenHeight ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }
}
