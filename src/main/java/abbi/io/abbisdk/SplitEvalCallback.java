/*
 * Receives the rule text found for a split step and turns it into the step's result for the action
 * handler. A null or empty rule reports false. Otherwise the rule is evaluated as an expression
 * and its boolean value is passed on.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;

import abbi.io.abbisdk.model.PromotionStep;

import android.text.TextUtils;

public class SplitEvalCallback implements RuleEvaluationListener {
    public final PromotionStep promotion;
    public final ActionStepHandler callback;

    public SplitEvalCallback(SplitStepHandler parent, PromotionStep promotion, ActionStepHandler callback) {
        this.promotion = promotion;
        this.callback = callback;
    }

    // RuleEvaluationListener interface implementation

    public void onResult(String rule, String key) {
        if ((rule == null) || TextUtils.isEmpty(rule)) {
            callback.onAction(new NextStepResult(promotion,false));
            return;
        }

        SdkLogger.debug(LogCategory.SWT, "start to eval split step: " + rule);
        // Only the rule text decides the branch; the key argument is not consulted.
        callback.onAction(new NextStepResult(promotion, ExpressionEvaluator.evaluate(rule).asBoolean()));
    }
}
