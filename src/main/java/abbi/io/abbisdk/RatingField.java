/*
 * Form element for a rating input. It reads its settings from JSON on construction, writes them
 * back in toJson, and keeps the user's answer in value.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public class RatingField extends MandatoryElement {
    public String inputType;
    public String placeholder;
    public int minOptions;
    public int maxOptions;
    public String ratingType;
    public Object value;

    public RatingField(JSONObject data, String type) {
        super(data, type);

        // Missing keys become empty strings and zero, which is what optString and optInt return.
        inputType = data.optString("inputType");
        placeholder = data.optString("placeholder");
        minOptions = data.optInt("minOptions");
        maxOptions = data.optInt("maxOptions");
        ratingType = data.optString("ratingType");
    }

    /**
     * RatingWidgetView calls this with the widget's current value each time the rating changes.
     */
    public void setValue(Object input) { value = input; }

    @Override
    public JSONObject toJson() {
        // The answer held in value is not added, so only the configuration is written back.
        JSONObject result = super.toJson();
        try {
            result.put("inputType", inputType);
            result.put("placeholder", placeholder);
            result.put("minOptions", minOptions);
            result.put("maxOptions", maxOptions);
            result.put("ratingType", ratingType);
        } catch (Exception ex) {
            // A failing put is logged, and the partly filled object from the parent is still
            // returned.
            SdkLogger.error(ex.getMessage());
        }

        return result;
    }

    public String getInputType() { return inputType; }

    public int getMaxOptions() {
        return maxOptions;
    }

    public int getMinOptions() {
        return minOptions;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getRatingType() {
        return ratingType;
    }

    public Object getValue() { return value; }
}
