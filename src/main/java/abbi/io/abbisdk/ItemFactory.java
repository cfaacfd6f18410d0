/*
 * Picks a ContentElement subclass from the JSON "type" field, and for "group" from "groupType",
 * passing the icon string to each constructor unchanged.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public abstract class ItemFactory {
    public static ContentElement createItem(JSONObject data, String iconObject) {
        ContentElement result = null;

        // optString returns an empty string for a missing key, so an absent type reaches the
        // default branch and builds a plain ContentElement.
        String type = data.optString("type");

        if (type != null) {
            switch (type) {
                case "group":
                    String groupType = data.optString("groupType");
                    if (groupType != null) {
                        switch (groupType) {
                            case "carousel":
                                result = new  IndicatorStyle(data, iconObject);
                                break;
                            case "survey-item":
                                result = new MandatoryElement(data, iconObject);
                                break;
                            case "onboarding-list-item":
                                result = new  DoneStyledPromotion(data, iconObject);
                                break;
                            // Any other or missing groupType, for example "list", falls back to a
                            // generic WidgetGroup.
                            default:
                                result = new  WidgetGroup(data, iconObject);
                                break;

                        }
                    }
                    break;

                case "input":
                    result = new  RatingField(data, iconObject);
                    break;

                default:
                    result = new  ContentElement(data, iconObject);
            }
        }
        return result;

    }
}
