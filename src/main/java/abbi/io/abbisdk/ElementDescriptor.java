/*
 * Parses a JSON element description into a key, an on-screen frame in pixels, a description merged
 * with match options, a label, a type and a visibility. It can re-apply match options from a
 * WebConfig and serialize the key and description back to JSON. A parse failure in the constructor
 * is logged, and the fields not yet set keep their defaults.
 */
package abbi.io.abbisdk;

import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * This is the class for describing element
 */
public class ElementDescriptor {
    public RectF frame = new RectF();
    public String desc;
    public String key;
    public String label;
    public String type;
    public int visibility;
    /**
     * Match options JSON whose keys are copied over the element description, so every key here
     * overrides the same key in elemDesc.
     */
    public String defaultOptions = "{\"IsIgnoreId\":true,\"IsIdentifyByText\":false,\"IsIgnoreText\":false,\"StepSensitivity\":1,\"IgnorePosition\":1}";

    public ElementDescriptor(String objectDesc, int[] offset) {
        try {
            JSONObject object = new JSONObject(objectDesc);
            key = object.optString("elemKey");
            frame = parseFrame(object.optString("elemFrame"), offset);
            // A missing or empty elemDesc comes back from optString as empty, so desc ends up
            // null.
            desc = mergeJson(object.optString("elemDesc"), defaultOptions);
            JSONObject props = object.optJSONObject("elemProps");
            if (props != null) {
                label = props.optString("label");
                type = props.optString("type");
            }
            // A missing visibleState reads as 0 and maps to INVISIBLE. An unlisted value such as 5
            // leaves the field at 0, which is View.VISIBLE.
            int v = object.optInt("visibleState");
            switch (v) {
                case 0 :
                    visibility = View.INVISIBLE;
                    break;
                case 1:
                    visibility = View.VISIBLE;
                    break;
                case -1:
                    visibility = View.GONE;
                    break;
            }
        } catch (Exception e) {
            SdkLogger.debug(e.toString());
        }
    }

    /**
     * The frame string is expected to hold x, y, width and height in dp. For example,
     * "{{10,20},{100,50}}" becomes "10 20 100 50". Tokens must be separated by a single comma or
     * space: "10, 20" yields an empty token, parsing throws, and an empty RectF is returned.
     */
    public static RectF parseFrame(String frame, int[] offset) {
        if (frame != null && !frame.isEmpty() ) {
            try {
                if (offset == null) {
                    offset = new int[]{0, 0};
                }
                frame = frame.replace("{", "");
                frame = frame.replace("}", "");
                frame = frame.replace(",", " ");
                frame = frame.replace("\"", "");
                String[] coords = frame.split(" ");

                // Each value is truncated to whole dp before conversion. The offset is added only
                // to left and top, so with offset {0,100}, top = dpToPx(20) + 100.
                int left = ViewUtils.dpToPx((int) Float.parseFloat(coords[0])) + offset[0];
                int top = ViewUtils.dpToPx((int) Float.parseFloat(coords[1])) + offset[1];
                int right = ViewUtils.dpToPx((int) Float.parseFloat(coords[2]));
                int bottom = ViewUtils.dpToPx((int) Float.parseFloat(coords[3]));
                // The third and fourth values are width and height, added to left and top to form
                // right and bottom.
                return new RectF(left, top, left + right, top + bottom);
            } catch (Exception e) {

            }
        }
        // A null, empty or malformed frame yields an empty RectF.
        return new RectF();
    }

    /**
     * Copies every key of json2 into json1 and overwrites duplicates. For example,
     * {"a":1,"IsIgnoreId":false} merged with the defaults has IsIgnoreId true. Returns null when
     * json1 is empty or either string fails to parse.
     */
    public static @Nullable
    String mergeJson(String json1, String json2) {
        if (TextUtils.isEmpty(json1)) return null;

        try {
            JSONObject jsonObject1 = new JSONObject(json1);
            JSONObject jsonObject2 = new JSONObject(json2);
            Iterator<String> keys = jsonObject2.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                jsonObject1.put(key, jsonObject2.get(key));
            }
            return jsonObject1.toString();
        } catch (Exception e) {
            SdkLogger.debug(e.toString());
            return null;
        }
    }

    public RectF getFrame() {
        return frame;
    }

    public void applyMatchOptions(WebConfig config) {
        // Rebuilds the options from the config, with StepSensitivity and IgnorePosition fixed at
        // 1, and merges them over desc. A null desc stays null.
        defaultOptions = String.format("{\"IsIgnoreId\":%b,\"IsIdentifyByText\":%b,\"IsIgnoreText\":%b,\"StepSensitivity\":1,\"IgnorePosition\":1}",
                config.isIgnoreId(), config.isIdentifyByText(), config.isIgnoreText());
        desc = mergeJson(desc, defaultOptions);
    }

    public String getKey() {
        return key;
    }

    public JSONObject toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("elemDesc", desc);
            object.put("elemKey", key);
            return object;
        } catch (Exception e) {
            SdkLogger.debug(e.toString());
        }

        // Reached only when building the object throws.
        return null;
    }

    public String getDesc() {
        return desc;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        // Returns empty rather than null when elemProps was absent.
        return type == null ? "" : type;
    }

    public int getVisibility() {
        return visibility;
    }

    public boolean isInput() {
        return type != null && type.equals("input");
    }

    /**
     * Empty key or description fields are left out, and a non-null object is returned even if
     * nothing was added.
     */
    public JSONObject toKeyJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(key)) {
                jsonObject.put("elemKey", key);
            }
            if (!TextUtils.isEmpty(desc)) {
                jsonObject.put("elemDesc", desc);
            }
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
        return jsonObject;
    }
}
