/*
 * Exclusion check that answers 1 when power mode is active or the view named by the first
 * attribute value has not been shown once, else 0.
 */
package abbi.io.abbisdk;

import java.util.List;

public class ExcludeCondition extends PromotionCondition {
    public ExcludeCondition(int i) {
        super(i);
    }

    @Override
    public Integer defaultIndex(List list) {
        if (PowerModeManager.getInstance().isActive()) {
            return 1;
        }
        try {
            // An empty list or a null value yields 0; a wrong element type is caught below and
            // also yields 0.
            if (list.size() > 0 && ((AttributeValue) list.get(0)).getValue() != null) {
                return !EventManager.getInstance().isViewShownOnce(((AttributeValue) list.get(0)).getValue()) ? 1 : 0;
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return 0;
    }
}
