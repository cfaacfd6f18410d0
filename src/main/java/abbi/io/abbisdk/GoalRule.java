/*
 * Holds one rule-based goal as parsed from its JSON object. The id, expression and attributes are
 * fixed at construction, while triggered and lastResult change as the expression is evaluated
 * again.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * A rule-based goal from a "send_goal" action of the app configuration: the goal id, the
 * expression that reaches it and the attributes sent with it, plus its last evaluation.
 */
public class GoalRule {
    public final String goalId;
    public final String expression;
    public final JSONObject attributes;
    // true while the expression holds; the goal is sent when this turns from false to true
    public boolean triggered = false;
    /**
     * Only written through setLastResult; nothing shown here reads it back.
     */
    public boolean lastResult = false;

    public GoalRule(JSONObject goalJson) {
        // optString without a fallback gives an empty string, not null, when goal_id is missing.
        goalId = goalJson.optString("goal_id");
        // The null fallback means a missing expression gives null, so callers must check before
        // evaluating it.
        expression = goalJson.optString("expression", null);
        // Null when attributes is missing or is not a JSON object.
        attributes = goalJson.optJSONObject("attributes");
    }

    public String getGoalId() {
        return goalId;
    }

    public String getExpression() {
        return expression;
    }

    public JSONObject getAttributes() {
        return attributes;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    public void setLastResult(boolean lastResult) {
        this.lastResult = lastResult;
    }
}
