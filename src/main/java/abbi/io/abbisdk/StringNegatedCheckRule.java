/*
 * Rule whose defaultIndex is 1 when power mode is on or when EventManager.hasPromoNotSeen is false
 * for the first attribute's value. With power mode off, an empty list or a null first value gives
 * 0.
 */
package abbi.io.abbisdk;

import java.util.List;

public class StringNegatedCheckRule extends ListRule {

    public StringNegatedCheckRule(int minSdk, int maxSdk) {
        super(minSdk, maxSdk);
    }

    @Override
    public Integer defaultIndex(List<AttributeValue> attributes) {
        boolean flag = PowerModeManager.getInstance().isPowerModeOn();
        if (flag) {
            return 1;
        }
        if (attributes.size() > 0 && attributes.get(0) != null && attributes.get(0).getValue() != null) {
            return !EventManager.getInstance().hasPromoNotSeen(attributes.get(0).getValue()) ? 1 : 0;
        }
        return 0;
    }
}
