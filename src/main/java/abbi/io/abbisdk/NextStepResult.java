/*
 * Pairs a split step with its rule outcome and resolves the branch target only when asked, picking
 * the flow source by power-mode state.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;

/**
 * Outcome of a split step: the split step and whether its rule held. The next step is the "yes"
 * branch of the step's next_step_map when the rule held, the "no" branch otherwise.
 */
public class NextStepResult implements Marker {
    public final PromotionStep step;
    public final boolean result;

    public NextStepResult(PromotionStep step, boolean result) {
        this.step = step;
        this.result = result;
    }

    /**
     * The flow is looked up the same way SplitStepHandler does. Returns null when the flow is
     * gone or the branch leads nowhere.
     */
    public PromotionStep getNextStep() {
        if (step == null || step.getNextStepMap() == null) {
            return null;
        }
        // Example: result true with a map {"yes": 5, "no": 7} gives step id 5; a missing key gives
        // null.
        Integer nextStepId = (Integer) step.getNextStepMap().get(result ? "yes" : "no");
        if (nextStepId == null) {
            return null;
        }

        WMPromotionObject promo;
        // In power mode the flow comes from PromotionRegistry, otherwise from PromotionManager.
        if (PowerModeManager.getInstance().isActive())
            promo = PromotionRegistry.getInstance().findPromotion(step.getPromotionId());
        else
            promo = PromotionManager.getInstance().getPromotionById(step.getPromotionId());

        // A promotion that is not a PromotionFlow has no steps, so the result is null.
        return promo instanceof PromotionFlow ? ((PromotionFlow) promo).getStepById(nextStepId) : null;
    }
}
