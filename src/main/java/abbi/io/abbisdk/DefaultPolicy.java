/*
 * Item source with view type 500 and size 40. Binding does nothing but report a null action to the
 * handler straight away.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;

public class DefaultPolicy implements ItemSource {
    @Override
    public int getViewType() {
        return 500;
    }

    @Override
    public int getSize() {
        return 40;
     }

    @Override
    public void bindElement(PromotionStep step, ActionStepHandler actionHandler) {
        actionHandler.onAction(null);
    }
}
