/*
 * Rule whose defaultIndex is 1 when power mode is on. Otherwise it treats the first attribute as a
 * key and the second as a bracketed comma list, and returns 1 if CtaTriggerManager reports any
 * "key,item" pair as triggered last session, else 0.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;

import java.util.List;

public class PairAnyMatchAltRule extends ListRule {

    public PairAnyMatchAltRule(int minSdk, int maxSdk) {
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
            // Example: key "7" and list "[3,,5]" test "7,3" and then "7,5", because empty items
            // are skipped; "[]" splits into one empty item and so gives 0. At least two attributes
            // are needed.
            for (String str : value2.substring(value2.indexOf('[') + 1, value2.lastIndexOf(']')).split(",")) {
                if (!TextUtils.isEmpty(str) && CtaTriggerManager.getInstance().wasTriggeredLastSession(String.format("%s,%s", value, str))) {
                    return 1;
                }
            }
            return 0;
        }
        return 0;
    }
}
