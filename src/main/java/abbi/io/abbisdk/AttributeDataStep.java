/*
 * Carries out the "set_user_attribute" actions of a promotion step. For each such action, every
 * key and value in its "attributes" object is copied into the user's local attributes; other
 * action types are skipped. After a normal run the handler receives onAction(null); an exception
 * leads to onFinished(false). This source reports a size and a view type of 0.
 */
package abbi.io.abbisdk;

import java.util.Iterator;

import abbi.io.abbisdk.model.PromotionStep;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttributeDataStep implements ItemSource {


    @Override
    public void bindElement(PromotionStep promotionStep, ActionStepHandler handler) {
        try {
            JSONArray actions = promotionStep.getStepActions();
            if (actions != null) {
                // If a "set_user_attribute" action has no "attributes" object, keys() throws on
                // null and the failure path runs; attributes already written by earlier actions
                // stay in place. Values are read with optString, so a number such as 3 is stored
                // as "3".
                for (int v = 0; v < actions.length(); v++) {
                    JSONObject action = actions.getJSONObject(v);
                    String type = action.optString("type");
                    switch (type) {
                        case "set_user_attribute":
                            JSONObject attributes = action.optJSONObject("attributes");
                            Iterator<String> keys = attributes.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                String value = attributes.optString(key);
                                UserData.getInstance().getUserAttributes().setLocalAttribute(key, value);
                            }
                            break;
                    }
                }
            }
            // Success is reported as an action, which moves the flow on, while failure passes
            // false.
            handler.onAction(null);

        } catch (Exception exception) {
            SdkLogger.error("DataStep exception: " + exception.getMessage());
            if (handler != null) {
                handler.onFinished(false);
            }
        }
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getSize() {
        return 0;
    }
}
