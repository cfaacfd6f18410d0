/*
 * Adds a mandatory flag to a WidgetGroup. The flag is read from the "mandatory" key (false when
 * absent) and written back by toJson on top of the group's own JSON.
 */
package abbi.io.abbisdk;

import java.util.List;

import org.json.JSONObject;

public class MandatoryElement extends WidgetGroup {

    public boolean mandatory;
    public MandatoryElement(JSONObject json, String origin) {
        super(json, origin);
        mandatory = json.optBoolean("mandatory");

        // Each RatingField among the group's widgets receives the flag through setValue; other
        // widget types are left alone.
        if (getWidgets() != null) {
            for(ContentElement elem : (List<ContentElement>) getWidgets()) {
                if (elem instanceof RatingField) {
                    ((RatingField)elem).setValue(mandatory);
                }
            }
        }

    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("mandatory", mandatory);
        } catch(Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return json;
    }

    public boolean isMandatory() {
        return mandatory;
    }
}
