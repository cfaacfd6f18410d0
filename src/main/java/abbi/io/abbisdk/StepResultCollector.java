/*
 * Collects one boolean per step id as rule evaluations arrive. Once every step has reported, it
 * starts the promotion from the last id in the list whose rule held, or from the initial step if
 * none did.
 */
package abbi.io.abbisdk;

import java.util.HashMap;
import java.util.List;

public class StepResultCollector implements RuleEvaluationListener {

    public final WalkthroughController controller;
    public final HashMap results;
    public final List stepIds;
    public final PromotionFlow promotion;

    public StepResultCollector(WalkthroughController controller, HashMap results, List stepIds, PromotionFlow promotion) {
        this.controller = controller;
        this.results = results;
        this.stepIds = stepIds;
        this.promotion = promotion;
    }

    @Override
    public void onResult(String rule, String stepId) {
        results.put(stepId, ExpressionEvaluator.evaluate(rule).getResult());
        // Completion is counted by map size, so a repeated step id overwrites its entry instead of
        // counting twice.
        if (results.size() == stepIds.size()) {
            // Scans from the end: with ids [3, 7, 9] and true results for 3 and 7, play starts at
            // 7.
            for (int index = stepIds.size() - 1; index >= 0; index--) {
                // Results were stored under string keys, so the id is converted before lookup; a
                // missing result counts as false.
                Boolean result = (Boolean) results.get(String.valueOf(stepIds.get(index)));
                if (result != null && result) {
                    controller.playFromIndex(promotion, (Integer) stepIds.get(index));
                    return;

                }
            }
            controller.playFromIndex(promotion, promotion.getInitialStepId());
        }
    }
}
