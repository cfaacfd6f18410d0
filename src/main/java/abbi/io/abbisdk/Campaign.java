/*
 * Holds one campaign (an id, a name, an ElementDescription payload and optional SelectorConfig
 * flags) and converts it to and from JSON. The payload travels as JSON text under "data", while
 * fe_flags travels as a nested object. When both payload and flags exist after parsing, the flags'
 * web config is registered as a listener on the payload. Within this class, only the JSON
 * constructor does that wiring.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;

import org.json.JSONObject;

public class Campaign {

    public ElementDescription data;
    public SelectorConfig fe_flags;
    public String id;
    public String name;

    public Campaign() {

    }

    public Campaign(ElementDescription data, SelectorConfig feFlags) {
        this.data = data;
        this.fe_flags = feFlags;
    }

    /**
     * Deep-copies the payload and flags through their own copy constructors, leaving fe_flags null
     * when the source has none; the id and name strings are shared, since strings are immutable.
     */
    public Campaign(Campaign campaign) {
        this.data = new ElementDescription(campaign.getData());
        this.name = campaign.getName();
        this.id = campaign.getId();
        this.fe_flags = campaign.getFeFlags() != null ? new SelectorConfig(campaign.getFeFlags()) : null;
    }

    /**
     * Errors are caught and logged rather than thrown, so bad input yields a partly filled object.
     * Name and id are read first, so if "data" is not valid JSON they are kept while data and
     * fe_flags stay null.
     */
    public Campaign(JSONObject json) {
        try {
            String dataJsonString = json.optString("data");
            JSONObject selectorConfigJsonString = json.optJSONObject("fe_flags");

            name = json.optString("name");
            id = json.optString("id");

            // optString returns an empty string for a missing key, so this emptiness check is what
            // leaves data null when "data" is absent.
            data = dataJsonString != null && TextUtils.isEmpty(dataJsonString) == false ? new ElementDescription(new JSONObject(dataJsonString)) : null;
            fe_flags = selectorConfigJsonString != null ? new SelectorConfig(selectorConfigJsonString) : null;
            if(data != null && fe_flags != null && fe_flags.getWebConfig() != null) {
                data.addListener(fe_flags.getWebConfig());
            }

        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }

    }

    public ElementDescription getData() {
        return data;
    }
    public void setData(ElementDescription d) {data = d;}

    public void setId(String i) {id = i;}

    /**
     * Fills id and name only when they are null or empty, so values already set, for example
     * through setId, take precedence over the JSON.
     */
    public void fillMissingFrom(JSONObject json) {
        if(TextUtils.isEmpty(id)){
            id = json.optString("id");
        }
        if(TextUtils.isEmpty(name)){
            name = json.optString("name");
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public SelectorConfig getFeFlags() {
        return fe_flags;
    }

    /**
     * Any exception is swallowed and the partly built object is returned; JSONObject.put with a
     * null id or name leaves that key out.
     */
    public JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            root.put("id",id);
            root.put("name",name);
            if(data != null && data.toJson() != null){
                // The payload is written as a string so the JSON constructor can parse it back
                // with new JSONObject.
                root.put("data",data.toJson().toString());
            }
            if(fe_flags != null){
                root.put("fe_flags", fe_flags.toJson());
            }
        } catch (Exception ignore) {

        }
        return root;
    }
}
