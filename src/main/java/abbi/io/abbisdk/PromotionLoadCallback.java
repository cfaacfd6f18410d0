/*
 * Receives the result of the asynchronous element search started by TimedPromotionLoader.loadAsync
 * and reports it to the owner's weakly held step handler. A missing or inactive holder, or any
 * exception, yields onFinished(false). Otherwise the found element's web description is copied
 * onto the campaign's description, the step's element is searched again in the current activity,
 * and that holder goes to onAction.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;

import java.lang.ref.WeakReference;

public class PromotionLoadCallback implements FindResultCallback {

    /**
     * The handler is read from the owner when the result arrives, so a later bind on the same
     * loader receives this result.
     */
    public final TimedPromotionLoader owner;
    public final Campaign promotion;
    public final PromotionStep promotionObject;

    public PromotionLoadCallback(TimedPromotionLoader owner, Campaign promotion, PromotionStep promotionObject) {
        this.owner = owner;
        this.promotion = promotion;
        this.promotionObject = promotionObject;
    }

    @Override
    public void onResult(PromotionViewHolder viewHolder) {
        try {
            if (viewHolder!=null) {
                // An inactive holder is treated like no result: the handler gets onFinished(false)
                // and nothing is copied.
                if (!viewHolder.isActive()) {
                    if (owner.listenerRef != null && owner.listenerRef.get()!=null) {
                        owner.listenerRef.get().onFinished(false);
                    }
                    return;
                }
                ElementDescription elementDescription = promotion.getData();
                ElementDescription viewHolderDescription = viewHolder.getOwner().getData();
                if (elementDescription!=null && viewHolderDescription!=null){
                    // Copies the web part of the description found by the search onto the
                    // campaign's description; this is skipped when either description is null.
                    elementDescription.setWebElementDescription(viewHolderDescription.getWebElementDescription());
                }

                StepElement stepElement = promotionObject.getElement();
                if (stepElement != null) {
                    ActivityTracker2 tracker = ActivityTracker2.getInstance();
                    // This second lookup is synchronous and runs in the current activity; its
                    // holder is passed to onAction as is, even when null.
                    PromotionViewHolder holder = ElementFinder2.findElementInActivity(new WeakReference<>(tracker.getCurrentActivity()), stepElement, true, true);
                    if (owner.listenerRef != null && owner.listenerRef.get()!=null) {
                        owner.listenerRef.get().onAction(holder);
                    }
                }
            }
            else{
                if (owner.listenerRef != null && owner.listenerRef.get()!=null) {
                    owner.listenerRef.get().onFinished(false);
                }
            }
        } catch (Exception e) {
            if (owner.listenerRef != null && owner.listenerRef.get()!=null) {
                owner.listenerRef.get().onFinished(false);
            }
        }
    }
}
