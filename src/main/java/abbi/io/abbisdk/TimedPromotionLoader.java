/*
 * Item source that binds a step to its on-screen view. Elements with a web element description are
 * searched asynchronously, with PromotionLoadCallback reporting back; others are searched
 * synchronously in the current activity. The handler is kept weakly, and a completed search ends
 * in onAction with the found holder or onFinished(false).
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;

import java.lang.ref.WeakReference;

/**
 * Item source that looks up the element of a step, asynchronously when it has a web element description.
 **/
public class TimedPromotionLoader implements ItemSource {

    /**
     * Weak so that a pending search does not keep the handler alive. It is replaced on each bind,
     * and the async callback reads it only when its result arrives.
     */
    public WeakReference<ActionStepHandler> listenerRef;

    @Override
    public int getSize() {
        return 40;
    }

    @Override
    public void bindElement(PromotionStep promotionObject, ActionStepHandler listener) {
        this.listenerRef = new WeakReference<>(listener);

        Campaign promotion = promotionObject.getElement();

        // A step without an element returns without any call to the handler.
        if (promotion != null) {
            ElementDescription elementDescription = promotion.getData();
            if (elementDescription != null && elementDescription.hasWebElementDescription()) {
                //we wait for results from the web
                loadAsync(promotionObject);
            }
            else {
                loadSync(promotionObject);
            }
        }
    }

    @Override
    public int getViewType() {
        return 500;
    }

    public final void loadAsync(PromotionStep promotionObject) {

        StepElement promotion = promotionObject.getElement();

        // Without an element no search starts and the handler is not called.
        if (promotion==null) return;

        ElementFinder2.findElementAsync(promotion, true, new PromotionLoadCallback(this, promotion, promotionObject));
    }

    public final void loadSync(PromotionStep promotionObject) {
        try {
            // validate the promotion element
            StepElement promotion = promotionObject.getElement();
            if (promotion == null) {
                return;
            }
            ActivityTracker2 tracker = ActivityTracker2.getInstance();
            PromotionViewHolder viewHolder = ElementFinder2.findElementInActivity(new WeakReference<>(tracker.getCurrentActivity()), promotion, true, true);
            // A missing or inactive holder ends the step with onFinished(false).
            if (viewHolder == null || !viewHolder.isActive()) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onFinished(false);
                }
                return;
            }

            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onAction(viewHolder);
            }
        } catch (Exception e) {
            // Exceptions here are only logged; the handler receives neither onAction nor
            // onFinished.
            SdkLogger.error(e.toString());
        }
    }


}
