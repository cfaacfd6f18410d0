/*
 * Holds the four corner radii of a rounded shape, read from JSON through ViewUtils.toPixels, and
 * flattens them into an eight-float array.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public class CornerRadii {

    public int bottomLeft;
    public int bottomRight;
    public int topLeft;
    public int topRight;

    public CornerRadii(JSONObject object) {
        try {
            // Absent keys read as 0, and on any exception the error is logged and corners not yet
            // assigned stay 0.
            this.bottomLeft = ViewUtils.toPixels(object.optInt("bl"));
            this.bottomRight = ViewUtils.toPixels(object.optInt("br"));
            this.topLeft = ViewUtils.toPixels(object.optInt("tl"));
            this.topRight = ViewUtils.toPixels(object.optInt("tr"));
        } catch (Exception e) {
            SdkLogger.error(""+e.getMessage());
        }
    }

    public float[] toFloatArray() {
        // Each corner fills an x and a y slot, clockwise from top-left, which is the layout
        // GradientDrawable.setCornerRadii takes.
        float[] floats = new float[8];
        floats[0] = floats[1] = this.topLeft;
        floats[2] = floats[3] = this.topRight;
        floats[4] = floats[5] = this.bottomRight;
        floats[6] = floats[7] = this.bottomLeft;
        return floats;
    }
}
