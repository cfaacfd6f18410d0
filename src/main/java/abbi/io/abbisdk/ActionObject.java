/*
 * Holds the action, type and cta strings read from a JSON object and writes them back under the
 * same three keys, so reading an object and calling toJsonObject keeps those fields.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public class ActionObject {
    public String action;
    public String type;
    public String cta;

    /**
     * optString gives an empty string for a missing key, so absent fields become "" and not null.
     * A null argument throws inside the try and is only logged, and all three fields then stay
     * null.
     */
    public ActionObject(JSONObject action) {
        try {
            this.action = action.optString("action");
            this.type = action.optString("type");
            this.cta = action.optString("cta");
        } catch (Exception e) {
            SdkLogger.error("WMPromotionsActionsObject " + e.getMessage());
        }
    }

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }

    public String getCta() {
        return cta;
    }

    public JSONObject toJsonObject() {
        JSONObject action = new JSONObject();
        try {
            action.put("action", this.action);
            action.put("type", this.type);
            action.put("cta", this.cta);
        } catch (Exception e) {
            SdkLogger.error("Exception: " + e.getMessage());
        }

        return action;
    }
}
