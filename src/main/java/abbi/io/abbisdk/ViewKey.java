/*
 * Identifies a view by element id, class name and index, and converts to and from JSON under "id",
 * "classsName" and "index". Equality and hashing use only the index and the class name.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public class ViewKey {
    public static String KEY_ID = "id";
    /**
     * The key has three s's; writing and reading must use this exact string.
     */
    public static String KEY_CLASS_NAME = "classsName";
    public static String KEY_INDEX = "index";

    public String className;
    public int elementId;
    public int index;

    public ViewKey(int elementId, String className, int index) {
        this.elementId = elementId;
        this.className = className;
        this.index = index;
    }

    public ViewKey(JSONObject jsonValue) {
        try {
            // A missing id or index reads as -1, and a missing class name reads as an empty
            // string, not null.
            this.elementId = jsonValue.optInt(KEY_ID, -1);
            this.className = jsonValue.optString(KEY_CLASS_NAME);
            this.index = jsonValue.optInt(KEY_INDEX, -1);

        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public String getClassName() {
        return className;
    }

    public int getElementId() {
        return elementId;
    }

    public int getIndex() {
        return index;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {

            json.put(KEY_ID, elementId);
            // A null class name is left out, so reading the key back gives the optString default.
            if(this.className != null) {
                json.put(KEY_CLASS_NAME, className);
            }
            json.put(KEY_INDEX, index);


        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }

        return json;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ViewKey)) {
            return false;
        }

        try {
            ViewKey other = (ViewKey) obj;

            // elementId is not compared. A key whose class name is null equals no key, itself
            // included.
            boolean equals = other.getIndex() == this.getIndex() &&

                    this.getClassName() != null &&
                    this.getClassName().equals(other.getClassName());

            return equals;
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
            return false;
        }
    }

    @Override
    public int hashCode() {
        // For example, index 2 with class-name hash h gives 62 + h; equal keys share index and
        // class name, so they hash alike.
        return 31 * index + (className != null ? className.hashCode() : 0);
    }

}
