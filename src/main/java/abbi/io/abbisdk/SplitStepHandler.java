/*
 * Resolves a split step of a promotion flow into a true or false branch. bindElement finds the
 * promotion and reads the rule stored in its steps filter under the step's filter id. It hands
 * that rule to a StepElementRule, whose SplitEvalCallback evaluates it and calls the action
 * handler. Each failure path reports false to the same handler.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;

import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.text.TextUtils;

import org.json.JSONObject;

public class SplitStepHandler implements ItemSource {
    public StepElementRule splitParser;

    // ItemSource interface implementation

    public int getSize() { return 0; }

    public void bindElement(PromotionStep promotion, ActionStepHandler callback) {
        try {
            WMPromotionObject promo;
            // In power mode the promotion comes from the local registry; otherwise it comes from
            // the promotion manager.
            if (PowerModeManager.getInstance().isActive())
                promo = PromotionRegistry.getInstance().findPromotion(promotion.getPromotionId());
            else
                promo = PromotionManager.getInstance().getPromotionById(promotion.getPromotionId());

            // Also covers a null lookup result, since instanceof is false for null.
            if (!(promo instanceof PromotionFlow)) {
                callback.onAction(new NextStepResult(promotion, false));
                return;
            }

            PromotionFlow flowPromo = (PromotionFlow)promo;

            JSONObject flow = flowPromo.getStepsFilter();

            String matchingKey = promotion.getFilterId();
            // A missing key yields null, which the empty check below treats like an empty rule.
            String matchingFilterValue = flow.optString(matchingKey, null);

            if (TextUtils.isEmpty(matchingFilterValue)) {
                callback.onAction(new NextStepResult(promotion, false));
                return;
            }

            String key = promotion.getFilterId();
            SdkLogger.debug(LogCategory.SWT, "start to parse split step: " + matchingFilterValue);

            if (key != null) {
                // Stored on this handler, replacing any parser kept from an earlier step.
                splitParser = new StepElementRule(matchingFilterValue, key, new SplitEvalCallback(this, promotion, callback));
                splitParser.evaluate(promotion.getPromotionId());
            }
        }
        catch (Exception err) {
            // Any exception, such as a null steps filter, still answers the handler with false.
            callback.onAction(new NextStepResult(promotion, false));
        }
    }

    public int getViewType() { return 0; }
}
