/*
 * Answers 1 when isInView2 does not hold for the first attribute value, else 0; an empty list or a
 * null value also gives 0.
 */
package abbi.io.abbisdk;

import java.util.List;

public class NoMatchCondition extends PromotionCondition {
    public NoMatchCondition() {
    }

    @Override
    public Integer defaultIndex(List list) {
        try {
            if (list.size() > 0 && ((AttributeValue) list.get(0)).getValue() != null) {
                return !EventManager.getInstance().isInView2(((AttributeValue) list.get(0)).getValue()) ? 1 : 0;
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return 0;
    }
}
