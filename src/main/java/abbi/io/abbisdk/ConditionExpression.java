/*
 * Wraps an already-resolved condition string; parse only wraps it, and evaluate passes it to
 * ExpressionEvaluator again on every call.
 */
package abbi.io.abbisdk;

/**
 * A wait-for-step condition whose functions are already replaced by true or false; evaluated with
 * the targeting expression engine, so an empty condition is true and a failed one false.
 */
public class ConditionExpression {
    public final String expression;

    public ConditionExpression(String expression) {
        this.expression = expression;
    }

    public static ConditionExpression parse(String expression) {
        return new ConditionExpression(expression);
    }

    public boolean evaluate() {
        return ExpressionEvaluator.evaluate(expression).getResult();
    }
}
