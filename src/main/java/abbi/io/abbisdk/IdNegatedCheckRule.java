/*
 * Rule whose defaultIndex is 1 when power mode is on or when the promo id parsed from the first
 * attribute was not seen in this session; an empty list or a null first value gives 0.
 */
package abbi.io.abbisdk;

import java.util.List;

public class IdNegatedCheckRule extends ListRule {

    public IdNegatedCheckRule(int minSdk, int maxSdk) {
        super(minSdk, maxSdk);
    }

    @Override
    public Integer defaultIndex(List<AttributeValue> attributes) {
        boolean isPowMode = PowerModeManager.getInstance().isPowerModeOn();
        if (isPowMode) {
            return 1;
        }
        // A non-numeric value makes Long.parseLong throw NumberFormatException, which this method
        // does not catch.
        if (attributes.size() > 0 && attributes.get(0) != null && attributes.get(0).getValue() != null) {
            return !EventManager.getInstance().wasPromoSeenInSession(Long.parseLong(attributes.get(0).getValue())) ? 1 : 0;
        }
        return 0;
    }
}
