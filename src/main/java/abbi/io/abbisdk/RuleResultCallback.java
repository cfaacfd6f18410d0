/*
 * Turns one asynchronous element lookup into a boolean step result and reports it to the owning
 * StepElementRule under the step's uuid.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;

/**
 * This class implements the step element checker callback.
 */
public class RuleResultCallback implements FindResultCallback {

    public final StepElementRule owner;
    public final PromotionStep element;
    public final boolean requireCompletion;

    public RuleResultCallback(StepElementRule owner, boolean requireCompletion, PromotionStep element) {
        this.owner = owner;
        this.requireCompletion = requireCompletion;
        this.element = element;
    }

    @Override
    public void onResult(PromotionViewHolder target) {
        boolean success = true;

        if (target == null) {
            //Element does not exist yet
            success = false;
        } else {
            // When completion is required, a found but inactive element still counts as a failure;
            // otherwise finding it is enough.
            if (requireCompletion && !target.isActive()) {
                success = false;
            }
        }

        owner.recordResult(element.getStepUuid(), success);
    }

}
