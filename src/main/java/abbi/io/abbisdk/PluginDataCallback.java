/*
 * Applies fetched plugin data to the user profile. A key equal to "id" in any case sets the user
 * ID. Any other key sets each attribute whose name matches it without regard to case, as a public
 * or private attribute according to isPublic, with values read through optString. onComplete only
 * logs a failure.
 */
package abbi.io.abbisdk;

import java.util.Iterator;

import org.json.JSONObject;

public class PluginDataCallback implements JsonCallback{

    public final PluginDataParser plugin;

    public PluginDataCallback(PluginDataParser parser) {
        this.plugin = parser;
    }

    @Override
    public void onResult(JSONObject jsonData) {
        try {
            Iterator<String> keys = jsonData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if(key.equalsIgnoreCase("id")) {
                    ABBI.setUserId(jsonData.optString(key));
                } else if (PluginDataParser.getVariables(plugin) != null) {
                    for (AttributeModel attr : PluginDataParser.getVariables(plugin)) {
                        if(attr.getName() != null && attr.getName().toLowerCase().equals(key.toLowerCase())) {
                            if(attr.isPublic()) {
                                ABBI.setUserAttribute(attr.getName(), jsonData.optString(key));
                            } else {
                                ABBI.setPrivateUserAttribute(attr.getName(), jsonData.optString(key));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    @Override
    public void onComplete() {
        SdkLogger.error("WMPlugin data-fetching had failed");
    }
}
