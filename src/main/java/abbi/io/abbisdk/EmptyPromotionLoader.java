/*
 * Item source with no elements: its size is 0, and binding any step reports an unsuccessful finish
 * at once instead of searching for a view.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;

/**
 * Item source that immediately reports that nothing was found.
 **/
public class EmptyPromotionLoader implements ItemSource {

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public void bindElement(PromotionStep promotionObject, ActionStepHandler listener) {
        if (listener != null) {
            listener.onFinished(false);
        }
    }

    @Override
    public int getViewType() {
        return 500;
    }
}
