/*
 * Answers 1 when isInView2 holds for the first attribute value, else 0; unlike the promotion
 * checks, power mode is not consulted.
 */
package abbi.io.abbisdk;

import java.util.List;

public class MatchCondition extends PromotionCondition {
    public MatchCondition() {
    }

    @Override
    public Integer defaultIndex(List list) {
        try {
            if (list.size() > 0 && ((AttributeValue) list.get(0)).getValue() != null) {
                return EventManager.getInstance().isInView2(((AttributeValue) list.get(0)).getValue()) ? 1 : 0;
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return 0;
    }
}
