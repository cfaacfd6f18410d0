/*
 * Reads a drop-shadow description from JSON and converts its angle and distance into x and y
 * offsets, its radius to pixels, and its color with opacity into an int.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public class Shadow {
    
    public String color;
    public Float opacity;
    public float angle;
    public int radius;
    public int distance;


    public Shadow(JSONObject object) {

        try {
            // Without show set to true nothing is read, so color and opacity stay null and the
            // numbers stay 0.
            if (object.optBoolean("show", false)) {

                this.color = object.optString("color");
                this.angle = Double.valueOf(object.optDouble("angle", 90D)).floatValue();
                this.radius = object.optInt("radius", 10);
                if (radius == 0) {
                    radius = 1;
                }
                this.distance = object.optInt("distance", 4);
                this.opacity = Double.valueOf(object.optDouble("opacity", 0.2D)).floatValue();
                // a full opacity of 1 is stored as 0.99
                if (opacity == 1) {
                    opacity = 0.99f;
                }
            }
        } catch (Exception e) {
            SdkLogger.error(""+e.getMessage());
        }
    }

    public Integer getColor() {
        return ViewUtils.parseScaledInt(color, opacity != null ? opacity : 1);
    }

    public int getOffsetX() {
        // Degrees become radians and the product is truncated toward zero before dpToPx, e.g.
        // angle 45 with distance 4 gives cos times 4 = 2.83, so dpToPx(2); at the default 90
        // degrees x is 0 and y is 4.
        return ViewUtils.dpToPx(Double.valueOf(Math.cos(angle * (Math.PI / 180D)) * distance).intValue());

    }
    public int getOffsetY() {
        return ViewUtils.dpToPx(Double.valueOf(Math.sin(angle * (Math.PI / 180D)) * distance).intValue());
    }
    public int getRadius() {
        return ViewUtils.toPixels(radius);
    }
}
