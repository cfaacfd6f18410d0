package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * A campaign label of the account (filter drawer of the test-campaigns list). The id is the
 * label's key in the server's campaignLabels object, a number in text form; the label object holds
 * its name and colour.
 */
public class CampaignLabel {
    public final String id;
    public final String name;
    public final String color;

    public CampaignLabel(String id, JSONObject json) {
        this.id = id;
        this.name = json != null ? json.optString("name", "") : "";
        this.color = json != null ? json.optString("color", SdkConstants.hintColor) : SdkConstants.hintColor;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A colour string Color.parseColor accepts, such as "#1E88E5".
     */
    public String getColor() {
        return color;
    }
}
