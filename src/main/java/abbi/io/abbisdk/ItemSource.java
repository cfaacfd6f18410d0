/*
 * Contract for binding promotion steps to a callback and reporting size and view type.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;

public interface ItemSource {
    void bindElement(PromotionStep element, ActionStepHandler callback);
    int getSize();
    int getViewType();
}
