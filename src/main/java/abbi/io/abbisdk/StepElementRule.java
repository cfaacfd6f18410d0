package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.app.Activity;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StepElementRule {

    /**
     * Evaluates a rule-expression string that may contain STEP_ELEMENT_VISIBLE or STEP_ELEMENT_EXISTS tokens.
     * The {@code expression} member holds the resolved expression string.
     *
     * <h3>STEP_ELEMENT_VISIBLE / STEP_ELEMENT_EXISTS tokens</h3>
     * These two special tokens make a rule <em>element-dependent</em>: the expression cannot be evaluated
     * until the UI state of one or more elements is checked. The full token syntax is:
     * <pre>
     *   STEP_ELEMENT_VISIBLE(&lt;numeric_step_uuid&gt;)    – matches steps whose element is currently visible
     *   STEP_ELEMENT_EXISTS(&lt;numeric_step_uuid&gt;)     – matches steps whose element is present (hidden OK)
     * </pre>
     *
     * <h3>Evaluation flow</h3>
     * <ol>
     *   <li>{@link #evaluate(String)} is called with the current promotion UUID.</li>
     *   <li>For every step-element token found in the expression, the element is looked up via
     *       {@link ElementFinder2}, and the boolean UI state is stored in {@link #stepResults} via
     *       {@link #recordResult(Integer, Boolean)}.</li>
     *   <li>Once all step-element lookups have returned (i.e. {@link #stepResults} contains an entry
     *       for every key in {@link #stepStates}), {@link #substituteStepStates(String)} replaces each
     *       token with the literal {@code "true"} or {@code "false"} so the remaining string is a plain
     *       boolean expression.</li>
     *   <li>The substituted expression and the goalId are delivered to the {@link #callback}
     *       {@link RuleEvaluationListener}.
     * </ol>
     */
    public String goalId;
    public String expression;
    //key is the step id, value is true for visible and false for exists
    public HashMap stepStates;
    public HashMap stepResults;

    public WeakReference<RuleEvaluationListener> callback;
    public static String visibleStepToken = "STEP_ELEMENT_VISIBLE";
    public static String existsStepToken = "STEP_ELEMENT_EXISTS";

    public StepElementRule(String ruleExpression, String goalId, RuleEvaluationListener callback) {
        stepStates = new HashMap();
        stepResults = new HashMap();
        this.callback = new WeakReference<>(callback);
        this.goalId = goalId;
        // Token resolution happens once, here; an empty or null input becomes "", which evaluate
        // reports as false.
        this.expression = !TextUtils.isEmpty(ruleExpression) ? ValueResolver.resolveExpression(ruleExpression) : "";
    }

    /**
     * Returns the previously stored boolean result for the given step element ID.
     *
     * @param stepId Numeric UUID of the step element to look up.
     * @return The stored boolean value, or {@code false} if no result has been recorded yet.
     */
    public final Boolean getResult(Integer stepId) {
        // Steps that never reported count as false during substitution.
        Boolean val = false;
        if (stepResults.containsKey(stepId)) {
            val = (Boolean) stepResults.get(stepId);
        }
        return val;
    }

    public final void evaluateElement(PromotionStep step, boolean visible) {
        try {
            StepElement element = step.getElement();
            // With no element, no lookup starts and nothing is recorded, so a step missing from
            // stepResults holds back the callback for good.
            if (element != null) {
                ElementFinder2.findElementAsync(element, true, new RuleResultCallback(this, visible, step));
            }
        } catch (Exception ex) {
            // A failure to start the async lookup still records a result, so the pending callback
            // is not blocked.
            recordResult(step.getStepUuid(), false);
            SdkLogger.logException(ex);
        }
    }

    /**
     * Stores the UI-state result for a single step element. Once every step element has reported its result,
     * delivers the substituted expression to the callback.
     *
     * @param stepId Numeric UUID of the step element that was checked.
     * @param result {@code true} if the step's element satisfies the required condition; {@code false} otherwise.
     */
    public final void recordResult(Integer stepId, Boolean result) {
        try {
            stepResults.put(stepId, result);
            // The callback fires only once every step in stepStates has a result. Each later
            // result for an already-known step fires it again.
            for (Object stateKey : stepStates.keySet()) {
                if (!stepResults.containsKey(stateKey)) {
                    //Not all step states have been set, so we don't fire a result yet.
                    return;
                }
            }

            if (callback.get() != null)
                callback.get().onResult(substituteStepStates(expression), goalId);

        } catch (Exception ex) {
            if (callback.get() != null)
                callback.get().onResult("" + false, goalId);
        }
    }

    public final void evaluateStepExpression(String promotionId) {
        if (expression.contains(visibleStepToken)) {
            String searchString = visibleStepToken + "\\((.*?)\\)";
            Pattern pattern = Pattern.compile(searchString);
            Matcher matcher = pattern.matcher(expression);
            while (matcher.find()) {
                String match = matcher.group();
                // The id sits between the opening parenthesis and the last ')'. For
                // "STEP_ELEMENT_VISIBLE(101)" that is "101". A non-numeric id throws, and evaluate
                // reports false.
                Integer uuid = Integer.valueOf(match.substring(visibleStepToken.length() + 1, match.lastIndexOf(')')));
                stepStates.put(uuid, true);
            }
        }
        if (expression.contains(existsStepToken)) {
            String searchString = existsStepToken + "\\((.*?)\\)";
            Pattern pattern = Pattern.compile(searchString);
            Matcher matcher = pattern.matcher(expression);
            while (matcher.find()) {
                String match = matcher.group();
                Integer uuid = Integer.valueOf(match.substring(existsStepToken.length() + 1, match.lastIndexOf(')')));
                stepStates.put(uuid, false);
            }
        }
        // Steps whose promotion, step or element cannot be found record false, so in that case
        // the callback still fires.
        for (Object stepUuid : stepStates.keySet()) {
            if (stepUuid != null)
                evaluateStep(promotionId, (Integer) stepUuid, (Boolean) stepStates.get(stepUuid));
        }
    }

    public final void evaluateStep(String promotionId, Integer stepId, boolean visible) {
        WMPromotionObject promotion = null;
        //Get promotion
        if (PowerModeManager.getInstance().isActive()) {
            promotion = PromotionRegistry.getInstance().findPromotion(promotionId);
        } else {
            promotion = PromotionManager.getInstance().getPromotionById(promotionId);
        }

        PromotionStep step = null;

        if (promotion != null) {
            // Assumes every promotion returned here is a PromotionFlow; any other type throws, and
            // evaluate reports false.
            step = ((PromotionFlow) promotion).getStep(stepId);
        }

        if (step != null && step.getElement() != null) {
            // Async-marked elements use the callback finder; all others are checked synchronously
            // on the current activity.
            if (step.getElement().getOptions() != null && step.getElement().getOptions().isAsync()) {
                evaluateElement(step, visible);
            } else {
                evaluateLegacyElement(step, visible);
            }

        } else {
            recordResult(stepId, false);
        }
    }

    /**
     * Looks up the UI element for a {@link PromotionStep} using the legacy element finder and checks its
     * visibility/existence, then records the result via {@link #recordResult(Integer, Boolean)}.
     *
     * @param step    The promotion step whose element should be checked.
     * @param visible If {@code true} the element must also be active; if
     *                {@code false} it must merely exist in the view hierarchy.
     */
    public final void evaluateLegacyElement(PromotionStep step, boolean visible) {
        if (step.getElement() != null) {
            boolean success = true;
            try {
                Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                PromotionViewHolder view = ElementFinder2.findElementInActivity(new WeakReference<>(activity), step.getElement(), true, visible);

                if (view != null && view.getView() != null) {
                    // Visible mode also needs the found view to be active; exists mode only needs
                    // a view.
                    if (visible) {

                        if (!view.isActive()) {
                            success = false;
                        }
                    } else {
                        //We have an element and we don't need to check visibility state.
                        success = true;
                    }

                } else {
                    //Element does not exist
                    success = false;
                }

            } catch (Exception e) {
                SdkLogger.error(e.toString());
                success = false;
            }

            // Always recorded, including after errors, so legacy checks never hold back the
            // callback.
            recordResult(step.getStepUuid(), success);
        }
    }


    /**
     * Evaluates the rule expression for the given promotion. If the expression contains step-element tokens
     * ({@code STEP_ELEMENT_VISIBLE} or {@code STEP_ELEMENT_EXISTS}) this method starts a UI
     * check of each referenced element and defers the final callback until all checks have completed.  For
     * expressions with no step-element tokens the callback is delivered immediately.
     *
     * @param promotionId UUID of the promotion whose steps are referenced in the expression.
     */
    public void evaluate(String promotionId) {
        // A listener that has already been collected means nothing is evaluated at all.
        if (callback.get() != null) {
            try {
                //evaluate any expressions directly
                if (!TextUtils.isEmpty(expression)) {
                    if (expression.contains(visibleStepToken) || expression.contains(existsStepToken)) {
                        evaluateStepExpression(promotionId);
                    } else {
                        // With no step tokens, the resolved expression is passed on unevaluated.
                        callback.get().onResult(expression, goalId);
                    }
                } else {
                    callback.get().onResult("" + false, goalId);
                }
            } catch (Exception e) {
                callback.get().onResult("" + false, goalId);
            }
        }
    }

    /**
     * Substitutes all {@code STEP_ELEMENT_VISIBLE} and {@code STEP_ELEMENT_EXISTS} tokens in {@code expr}
     * with the literal string {@code "true"} or {@code "false"} using the step UI-state results that have
     * been cached by {@link #recordResult(Integer, Boolean)}.
     *
     * <p>For example the expression:
     * <pre>  STEP_ELEMENT_VISIBLE(101) &amp;&amp; STEP_ELEMENT_EXISTS(102)</pre>
     * becomes (if step 101 is visible and step 102 exists):
     * <pre>  true &amp;&amp; true</pre>
     * which is then handed to the callback.</p>
     *
     * @param expr The raw expression string containing one or more step-element tokens.
     * @return The expression with all step-element tokens replaced by {@code "true"} or {@code "false"}.
     */
    public final String substituteStepStates(String expr) {
        if (expr.contains(visibleStepToken)) {
            String searchString = visibleStepToken + "\\((.*?)\\)";
            Pattern pattern = Pattern.compile(searchString);
            Matcher matcher = pattern.matcher(expr);
            while (matcher.find()) {
                String match = matcher.group();
                Integer uuid = Integer.valueOf(match.substring(visibleStepToken.length() + 1, match.lastIndexOf(')')));
                Boolean stepResult = getResult(uuid);
                // replaceFirst swaps the leftmost token, which is the one just matched, because
                // tokens are replaced in the same order they are found. The matcher keeps scanning
                // the original string, so its positions stay valid.
                expr = expr.replaceFirst(searchString, "" + stepResult);
            }
        }
        if (expr.contains(existsStepToken)) {
            String searchString = existsStepToken + "\\((.*?)\\)";
            Pattern pattern = Pattern.compile(searchString);
            Matcher matcher = pattern.matcher(expr);
            while (matcher.find()) {
                String match = matcher.group();
                Integer uuid = Integer.valueOf(match.substring(existsStepToken.length() + 1, match.lastIndexOf(')')));
                Boolean stepResult = getResult(uuid);
                expr = expr.replaceFirst(searchString, "" + stepResult);
            }
        }
        return expr;
    }

}
