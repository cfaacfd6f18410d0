/*
 * Evaluates a promotion's filter expression against a promotion config, which is either set in
 * memory or loaded lazily from stored preferences. evalPromotionFilter2 looks up the promotion's
 * JSON and runs its expression through ExpressionEvaluator. When the evaluator rewrites the
 * expression, the new one is written back into the config. While power mode is active,
 * parseStepExpression uses simplifyExpression to replace app-property and goal-count comparisons
 * in step expressions with true.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;
import abbi.io.abbisdk.ComparatorRegistry.EvalResult;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PromotionEvaluator {

    public static volatile PromotionEvaluator instance;
    public static final Object lock = new Object();
    public PromotionConfig promotionContext;
    public PromotionEvaluator() {
    }

    /**
     * Double-checked locking: the volatile field plus the second read inside the lock let only one
     * instance be created across threads.
     */
    public static PromotionEvaluator getInstance() {
        PromotionEvaluator r = instance;
        if (r == null) {
            synchronized (lock) {
                r = instance;
                if (r == null) {
                    instance = r = new PromotionEvaluator();
                }
            }
        }
        return r;
    }
    
    public void setPromotionContext(PromotionConfig ctx) {
        promotionContext = ctx;
    }

    public final void updatePromotionContext(String promoId, JSONObject promoJson) {
        try {
            if(promotionContext != null) {
                promotionContext.setPromotionById(promoId, promoJson);
            }
        } catch (Exception e) {
            SdkLogger.error(LogCategory.SEGMENTATION, "setPromotionContextJsonObject() failed " + e.getMessage());
        }
    }

    /**
     * Returns true when the filter has no expression, the evaluator's result otherwise, and false
     * when the promotion can't be found or any step throws.
     */
    public boolean evalPromotionFilter2(String promoId) {
        try {
            SdkLogger.verbose(LogCategory.SEGMENTATION, "Eval promotion expression: " + promoId);

            JSONObject ctx = getPromotionContextJson(promoId);

            if(ctx != null) {
                JSONObject filter = ctx.optJSONObject("filter");
                // With a null default, a missing expression yields null, which isEmpty treats as
                // empty, so the promotion passes.
                String expression = filter.optString("expression", null);

                if(TextUtils.isEmpty(expression)) return true;

                EvalResult expressionResult = ExpressionEvaluator.evaluate(expression);

                // A failure while storing the rewritten expression is only logged, and the
                // evaluation result is still returned.
                try {
                    if(expressionResult.isExpressionChanged()) {
                        filter.put("expression", expressionResult.getExpression());
                        ctx.put("filter", filter);
                       updatePromotionContext(promoId, ctx);
                    }
                } catch (Exception e) {
                    SdkLogger.error("failed to update the expression " + e.getMessage());
                }
                return expressionResult.getResult();
            } else {
                SdkLogger.error(LogCategory.SEGMENTATION, "failed to eval promotion: promoId is empty");
                return false;
            }
        } catch (Exception e) {
            SdkLogger.error(LogCategory.SEGMENTATION, "evalPromotionFilter() error: %s", e.getMessage());
            return false;
        }
    }

    /**
     * With no context set, the config is built from the JSON string stored under the local
     * notifications key. If that fails, an empty JSON object is returned and promotionContext
     * stays null, so the load is tried again on the next call.
     */
    public final JSONObject getPromotionContextJson(String promoId) {
        try {

            if(promotionContext == null) {
                String promoContextStr = (String) PromoStorage.getInstance().getStoredValue(PromoStorage.sdkPrefsName, "abbi.io.local_notifications.ctx");

                JSONObject obj = new JSONObject(promoContextStr);
                promotionContext = new PromotionConfig(obj);
            }

            return promotionContext.getPromotionById(promoId);

        } catch (Exception e) {
            SdkLogger.error(LogCategory.SEGMENTATION, "getPromotionContextJsonObject() error: %s", e.getMessage());
            return new JSONObject();
        }
    }


    // Replaces APP_PUBLIC, APP and GOAL_COUNT conditions with "true"
    public static String simplifyExpression(String expression) {
        // Example: "GOAL_COUNT(g1) > 3 && APP(x) == 'y'" becomes "true && true"; each loop
        // replaces the first remaining match once per match found.
        try {
            Pattern p;
            Matcher m;
            String source = expression;
            if(expression.contains("APP_PUBLIC")) {
                // Matches a whole comparison such as APP_PUBLIC(version) == '1.2', including the
                // quoted value.
                p = Pattern.compile("APP_PUBLIC\\(([^\\s]+)\\)\\s+(!=|==)\\s+'(.*?)'");
                m = p.matcher(expression);
                while (m.find()) {
                    expression = expression.replaceFirst("APP_PUBLIC\\(([^\\s]+)\\)\\s+(!=|==)\\s+'(.*?)'", "true");
                }
            }


            if(source.contains("APP")) {
                p = Pattern.compile("APP\\(([^\\s]+)\\)\\s+(!=|==)\\s+'(.*?)'");
                m = p.matcher(source);
                while (m.find()) {
                    expression = expression.replaceFirst("APP\\(([^\\s]+)\\)\\s+(!=|==)\\s+'(.*?)'", "true");
                }
            }


            if(expression.contains("GOAL_COUNT")) {
                // The value ends at the first whitespace or closing parenthesis, so later
                // conditions are left untouched.
                p = Pattern.compile("GOAL_COUNT\\((.*?)\\)\\s+(>|<|==)\\s+([^\\s)]*[0-9])");
                m = p.matcher(expression.trim());
                while (m.find()) {
                    expression = expression.replaceFirst("GOAL_COUNT\\((.*?)\\)\\s+(>|<|==)\\s+([^\\s)]*[0-9])", "true");
                }
            }
        } catch (Exception e) {
            // On a regex failure, the partly rewritten expression is returned as it stands.
            SdkLogger.error(LogCategory.SEGMENTATION, e.getMessage());
        }
        return expression;
    }

    public String parseStepExpression(String expression)  {
        try{

            SdkLogger.verbose(LogCategory.SEGMENTATION, "Eval promotion expression");
            // Outside power mode, or if this check throws, the expression is returned unchanged.
            if((PowerModeManager.getInstance()).isActive()) {
                expression = simplifyExpression(expression);
            }

        } catch (Exception e) {
            SdkLogger.error(LogCategory.SEGMENTATION, "parsedStepExpression() error: %s", e.getMessage());
        }

        return expression;
    }
}
