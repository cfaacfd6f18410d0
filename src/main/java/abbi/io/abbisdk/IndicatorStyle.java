/*
 * Widget group that reads its indicator visibility, indicator colour and swipe setting from the
 * optional "style" object of its JSON, and keeps a selected index that starts at 0 and is moved
 * only through the setter.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public class IndicatorStyle extends WidgetGroup {
    public int selectedIndex;

    public boolean showIndicators;
    public String indicatorColor;
    public boolean swipeEnabled;

    public IndicatorStyle(JSONObject json, String groupType) {
        super(json, groupType);

        selectedIndex = 0;

        try {
            JSONObject style = json.optJSONObject("style");
            // Without a style object the field defaults hold: indicators hidden, colour null and
            // swipe disabled. With one, swipe is true unless enableSwipe says otherwise.
            if (style != null) {
                JSONObject indicators = style.optJSONObject("indicators");
                if (indicators != null) {
                    this.showIndicators = indicators.optBoolean("show");
                    this.indicatorColor = indicators.optString("color");
                }
                this.swipeEnabled = style.optBoolean("enableSwipe", true);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Integer getIndicatorColor() {
        // A null colour yields null; otherwise the trimmed string goes to ViewUtils.parseScaledInt
        // with a scale of 1.
        return indicatorColor != null ? ViewUtils.parseScaledInt(indicatorColor.trim(), 1f) : null;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public boolean isShowIndicators() {
        return showIndicators;
    }
}
