/*
 * Stores the configured attributes for PluginDataCallback to read later and collects the names of
 * those tied to no plugin or to "app_api". For each plugin entry named "wd_vars" or "sf_vars" it
 * starts the matching loader, through retry(), with those names and a new callback. Other plugin
 * names start nothing.
 */
package abbi.io.abbisdk;

import java.util.ArrayList;

import org.json.JSONArray;

public class PluginDataParser {
    public ArrayList<AttributeModel> variables;

    public static ArrayList<AttributeModel> getVariables(PluginDataParser parser) {
        return parser.variables;
    }

    public void applyVariables(JSONArray plugins, ArrayList<AttributeModel> attrs) {
        // Empty or null input returns before variables is replaced.
        if (attrs == null || attrs.size() <= 0 || plugins == null || plugins.length() <= 0)
            return;

        variables = attrs;
        try {
            String[] names = collectVariableNames(attrs);
            if (names == null || names.length == 0)
                return;

            for (int i = 0; i < plugins.length(); i++) {
                // A missing name yields an empty string, which matches no case.
                String plugin = plugins.getJSONObject(i).optString("name");
                if (plugin == null)
                    continue;

                RetryableTask task = null;
                JsonCallback callback = createCallback();
                switch (plugin) {
                    case "wd_vars":
                        task = new WorkdayMenuLoader(names, callback);
                        break;

                    case "sf_vars":
                        task = new UserQuery(names, callback);
                        break;
                }

                if (task != null) {
                    // Every task receives the same full name list.
                    task.retry();
                }
            }
        } catch (Exception e) {
            // A non-object entry throws here, and the loop stops for the plugins after it.
            SdkLogger.error(e.getMessage());
        }
    }

    public final JsonCallback createCallback() {
        return new PluginDataCallback(this);
    }

    /**
     * Example: attributes with plugin null, "app_api" and "wd_vars" give two names.
     */
    public final String[] collectVariableNames(ArrayList<AttributeModel> attrs) {
        ArrayList<String> names = new ArrayList<>();
        for (AttributeModel attr : attrs) {
            if(attr.getPlugin() == null || attr.getPlugin().equals("app_api")) {
                names.add(attr.getName());
            }
        }

        return names.toArray(new String[names.size()]);
    }
}
