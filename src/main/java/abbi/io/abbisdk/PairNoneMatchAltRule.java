/*
 * Rule whose defaultIndex is 1 when power mode is on, when either attribute value is empty, or
 * when no "key,item" pair built from the bracketed list was triggered last session. It returns 0
 * at the first triggered pair or the first empty item.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;

import java.util.List;

public class PairNoneMatchAltRule extends ListRule {

    public PairNoneMatchAltRule(int minSdk, int maxSdk) {
        super(minSdk, maxSdk);
    }

    @Override
    public Integer defaultIndex(List<AttributeValue> attributes) {
        boolean flag = PowerModeManager.getInstance().isPowerModeOn();
        if (flag) {
            return 1;
        }
        String value = attributes.get(0).getValue();
        String value2 = attributes.get(1).getValue();

        if (!TextUtils.isEmpty(value2) && !TextUtils.isEmpty(value)) {
            for (String str : value2.substring(value2.indexOf('[') + 1, value2.lastIndexOf(']')).split(",")) {
                // An empty item counts like a match: "[3,,5]" gives 0 even if nothing was
                // triggered, and so does "[]", whose split yields one empty string.
                if (TextUtils.isEmpty(str) || CtaTriggerManager.getInstance().wasTriggeredLastSession(String.format("%s,%s", value, str))) {
                    return 0;
                }
            }
            return 1;
        }
        return 1;
    }
}
