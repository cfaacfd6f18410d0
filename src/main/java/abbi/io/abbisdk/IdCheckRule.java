/*
 * Rule whose defaultIndex is 1 when power mode is on; otherwise it is 1 if EventManager reports
 * the promo whose numeric id is the first attribute's value as seen in this session, and 0 for an
 * unseen id, an empty list or a null first value.
 */
package abbi.io.abbisdk;

import java.util.List;

public class IdCheckRule extends ListRule {

    public IdCheckRule(int minSdk, int maxSdk) {
        super(minSdk, maxSdk);
    }

    @Override
    public Integer defaultIndex(List<AttributeValue> attributes) {
        boolean isPowMode = PowerModeManager.getInstance().isPowerModeOn();
        if (isPowMode) {
            return 1;
        }
        if (attributes.size() > 0 && attributes.get(0) != null && attributes.get(0).getValue() != null) {
            // A non-numeric value makes Long.parseLong throw NumberFormatException, which is not
            // caught here.
            return EventManager.getInstance().wasPromoSeenInSession(Long.parseLong(attributes.get(0).getValue())) ? 1 : 0;
        }
        return 0;
    }
}
