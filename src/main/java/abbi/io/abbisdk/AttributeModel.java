package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * A user attribute defined in the app configuration ("app.attributes"): its name, the value
 * expression (e.g. APP(name)), the plugin that supplies it and whether it is public.
 */
public class AttributeModel {
    public final String name;
    public final String value;
    public final String plugin;
    public final boolean isPublic;

    public AttributeModel(JSONObject json) {
        name = json.optString("name", null);
        value = json.optString("value", null);
        plugin = json.optString("plugin", null);
        isPublic = json.optBoolean("is_public");
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getPlugin() {
        return plugin;
    }

    public boolean isPublic() {
        return isPublic;
    }
}
