/*
 * Content element that holds a group type string and an ordered list of child elements built from
 * its widgets JSON object. The constructor sorts the widget keys with ViewUtils.keyComparator and
 * creates each child through ItemFactory. toJson writes the children back under the keys 0, 1, 2
 * and so on, in list order.
 */
package abbi.io.abbisdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Widget group is a ContentElement representing a group of widgets
 *
 */

public class WidgetGroup extends ContentElement {
    public String groupType;
    public List widgets;

    public WidgetGroup(JSONObject json, String resourceURL) {
        super(json, resourceURL);
        // optString yields an empty string, not null, when groupType is missing.
        groupType = json.optString("groupType");
        JSONObject widgetsJson = json.optJSONObject("widgets");
        // widgets stays null when the object is missing or empty.
        if (widgetsJson != null && widgetsJson.length() != 0) {
            widgets = new ArrayList();
            ArrayList<String> keys = new ArrayList<String>();
            Iterator<String> keysIterator = widgetsJson.keys();
            while(keysIterator.hasNext()) {
                String key = keysIterator.next();
                if (key != null) {
                    keys.add(key);
                }
            }
            Collections.sort(keys, ViewUtils.keyComparator());
            for (String strKey : keys) {
                try {
                    widgets.add(ItemFactory.createItem(widgetsJson.getJSONObject(strKey), resourceURL));
                } catch (Exception e) {
                    SdkLogger.error("Can't add widget object from JSON - " +e.getMessage());
                }
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            if(widgets != null) {
                JSONObject widgetsJson = new JSONObject();
                int i = 0;
                for(ContentElement contentElement : (List<ContentElement>)widgets) {
                    // The original keys are not kept; each child's list position becomes its key.
                    widgetsJson.put(String.valueOf(i),contentElement.toJson());
                    ++i;
                }
                json.put("widgets",widgetsJson);
            }
            json.put("groupType", groupType);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }

        return json;
    }

    public String getGroupType() {
        return groupType;
    }

    public List getWidgets() {
        return widgets;
    }

}
