/*
 * Adds an optional doneStyle to WidgetGroup's parsing. If the JSON has no doneStyle object, or
 * parsing throws, the field stays null and the error is only logged.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public class DoneStyledPromotion extends WidgetGroup {


    public ViewStyle doneStyle;

    public DoneStyledPromotion(JSONObject widget, String basePathName) {
        super(widget, basePathName);

        try {
            // parse done style
            JSONObject doneJson = widget.optJSONObject("doneStyle");
            if(doneJson != null){
                doneStyle = ViewStyleParser.parseStyle(doneJson);
            }

        }catch (Exception e){
            SdkLogger.error(e.getMessage());
        }
    }

    public ViewStyle getDoneStyle() {
        return doneStyle;
    }

}
