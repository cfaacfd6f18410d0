/*
 * Describes a linear or radial gradient parsed from JSON and turns its color stops into ARGB ints
 * by passing each stop's color string and opacity to ViewUtils.parseScaledInt.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gradient {
    public String type;
    public int angle;
    public JSONArray colors;
    public String position;

    public Gradient(JSONObject object) {
        try {
            this.type = object.optString("type");
            // A null or empty type leaves colors null, so getColors then returns null.
            if (!TextUtils.isEmpty(this.type)) {
                if (this.type.equals("linear")) {
                    // A missing angle means 90; a type other than linear or radial still reads
                    // colors but keeps angle 0 and position null.
                    this.angle = object.optInt("angle", 90);
                } else if (this.type.equals("radial")) {
                    this.position = object.optString("position");
                }
                this.colors = object.optJSONArray("colors");
            }
        } catch (Exception e) {
            SdkLogger.error(""+e.getMessage());
        }
    }

    public int[] getColors() {
        try {
            if (colors != null) {
                // The array has one slot per entry, and a non-object entry or a null parse leaves
                // 0 in its slot, e.g. [stop, "x"] gives {argb, 0}; a stop without opacity uses 1.
                int[] argb = new int[colors.length()];
                for (int i=0; i < colors.length(); ++i) {
                    JSONObject pair = colors.optJSONObject(i);
                    if (pair != null) {
                        Integer p = ViewUtils.parseScaledInt(pair.optString("color"), (float) pair.optDouble("opacity", 1D));
                        if (p != null) {
                            argb[i] = p;
                        }
                    }
                }
                return argb;
            }
        } catch (Exception e) {
            SdkLogger.error("failed to get gradient colors array " + e.getMessage());
        }
        return null;
    }

    public int getAngle() {
        return angle;
    }

    public String getType() {
        return type;
    }

    public String getPosition() {
        return position;
    }

}
