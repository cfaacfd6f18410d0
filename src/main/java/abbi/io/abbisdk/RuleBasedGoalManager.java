package abbi.io.abbisdk;

import abbi.io.abbisdk.ComparatorRegistry.EvalResult;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Central manager for evaluating rule-based goals.
 */
public class RuleBasedGoalManager implements BroadcastListener {

    /**
     * Must be set before loadGoalsFromConfig and registerExpressions run; both read it without a
     * null check.
     */
    public AppConfig config;

    public ArrayList goals = new ArrayList();
    public Runnable sampleTask = null;

    public int sampleIntervalMs = 1000;

    public BackgroundWorker goalSampler;

    public RuleBasedGoalManager(AppConfig appConfig) {
        // Registration happens before the config is stored, so a foreground broadcast arriving
        // during construction reaches startSampling while goalSampler is still null; that failure
        // is caught and logged inside startSampling.
        BroadcastRegistry.getInstance().register(this, "walkme.sdk.IS_APP_FOREGROUND");
        config = appConfig;
        loadGoalsFromConfig();
        registerExpressions();
        // Created even when there are no goals, so a later foreground broadcast can still start
        // sampling on it.
        goalSampler = new BackgroundWorker("RuleBasedGoal");
        // With no send_goal actions, nothing is posted at construction; only a foreground
        // broadcast starts the loop.
        if (!goals.isEmpty()) {
            startSampling();
        }
    }

    /**
     * Resolves an {@code $ATT} token to its current runtime value by looking up the matching attribute in the app
     * config and delegating to the appropriate resolver (ABBI, {@code APP_PUBLIC}, {@code APP}).
     *
     * @param attName Raw attribute token, e.g. {@code "$ATT_1"}.
     * @return The resolved string value, or an empty string if not found.
     */
    public final String resolveValue(String attName) {
        String returnVal = "";
        try {
            // A token with no underscore makes vars[1] throw; the catch turns this into an empty
            // result.
            String[] vars = attName.split("_");
            String attId = vars[1];
            ArrayList attributes = config.getAttributes();
            // Find the attribute whose name matches the token id
            if (attributes != null) {
                // The loop keeps going after a plain match, so when several attributes share the
                // name, the last plain value wins. A match whose value has a resolver prefix
                // returns at once.
                for (int i = 0; i < attributes.size(); ++i) {
                    AttributeModel att = (AttributeModel) attributes.get(i);
                    String name = att.getName();
                    if (name != null) {
                        if (name.equals(attId)) {
                            String value = att.getValue();
                            if (value != null) {
                                if (value.startsWith("ABBI")) {
                                    return ValueResolver.resolveAbbiValue(value);
                                } else if (value.startsWith("APP_PUBLIC")) {
                                    return ValueResolver.resolvePublicAppValue(value);
                                } else if (value.startsWith("APP")) {
                                    return ValueResolver.resolveAppValue(value);
                                } else {
                                    returnVal = value;
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, including a null token, yields the empty string, never null.
            SdkLogger.error("stopSampling#run() error: " + e.getMessage());
        }
        return returnVal;
    }


    /**
     * Builds a flat string-map of resolved attribute key/value pairs for an outgoing goal event, resolving all
     * {@code ABBI}, {@code APP}, {@code APP_PUBLIC}, and {@code $ATT} tokens to their current runtime values.
     *
     * @param goal The goal whose attributes JSONObject will be iterated.
     * @return Resolved key/value map, empty when the attributes are absent, or {@code null} if an error occurs.
     */
    public final HashMap buildAttributes(GoalRule goal) {

        try {

            if (goal.getAttributes() == null) {
                return new HashMap();
            }

            Iterator<String> attributeKeys = goal.getAttributes().keys();
            HashMap attributesMap = new HashMap();

            while (attributeKeys.hasNext()) {
                String key = attributeKeys.next();
                // getString throws for a missing key; the catch then makes the whole map null, and
                // the goal event is skipped.
                String value = goal.getAttributes().getString(key);

                //final resolved value
                String resolved = value;

                //Get value from the attribute resolver
                if (value.startsWith("ABBI")) {
                    resolved = ValueResolver.resolveAbbiValue(value);
                } else if (value.startsWith("APP_PUBLIC")) {
                    resolved = ValueResolver.resolvePublicAppValue(value);
                } else if (value.startsWith("APP")) {
                    resolved = ValueResolver.resolveAppValue(value);
                } else if (value.startsWith("$ATT")) {
                    resolved = resolveValue(value);
                }

                // Values with no known prefix pass through unchanged.
                attributesMap.put(key, resolved);
            }

            return attributesMap;


        } catch (Exception evalEx) {
            SdkLogger.error(evalEx.toString());
        }

        return null;
    }

    /**
     * Evaluates all configured rule-based goals against the current runtime context. Dispatches any newly triggered goal
     * events to {@link SdkCore}.
     */
    public final void evaluateAllGoals() {

        //Evaluate all the goals
        try {

            // This for loop for evaluating the rule base goals statement that exists on rule based array list.
            for (GoalRule goal : (ArrayList<GoalRule>) goals) {
                //goal rule expression
                String identify_goal = goal.getExpression();
                // Goals without an expression are never evaluated and so never fire.
                if (identify_goal == null) {
                    continue;
                }

                EvalResult res = ExpressionEvaluator.evaluate(identify_goal);

                //use evaluate value
                evaluateGoal(res, goal);
            }

        } catch (Exception e) {
            SdkLogger.error("evalExpr, " + e.toString());
        }
    }

    /**
     * Processes the evaluation result for a single goal rule. Caches the new result, and if the goal newly fires (false to
     * true), builds and dispatches the goal event via {@link SdkCore}, then updates the goal's current state.
     *
     * @param result Latest evaluation result for this goal.
     * @param goal   The goal rule being updated.
     */
    public final void evaluateGoal(EvalResult result, GoalRule goal) {

        try {
            // The previous state is read before it is overwritten below, which gives the
            // false-to-true edge detection.
            boolean alreadySent = goal.isTriggered();
            //Get result for this expression
            if (result.hasResult()) { //update result if set otherwise just use current result.
                goal.setLastResult(result.getResult());
            }

            //If this goal is already triggered, we don't need to send it again

            if (!alreadySent) {
                //This goal needs to be evaluated to see if this event should fire.

                //If the goal was just triggered, fire an event
                if (result.isTrue()) {
                    // Add parameters of the event to the Hashmap (attributes)
                    HashMap attributesMap = buildAttributes(goal);

                    // Add users and attributes to this goal event
                    Map users = UserData.getInstance().getUserStore().getUsers();

                    // With a failed build the event is dropped, yet the goal is still marked
                    // triggered below, so it is not retried until it goes false again.
                    if (attributesMap != null) {
                        attributesMap.put("users", users);

                        SdkCore.sendGoal(goal.getGoalId(), attributesMap, "RBG");

                        String goalAttributeStr = attributesMap.toString();
                        // just for print
                        SdkLogger.debug("Rule Base Goals Event Sent, goal-id:" + goal.getGoalId() + " Attribute: " + goalAttributeStr);
                    }
                }
            }

            //Set its new current value
            goal.setTriggered(result.isTrue());

        } catch (Exception ex) {
            SdkLogger.error(ex.toString());
        }
    }

    /**
     * Called by {@link BroadcastRegistry} when a foreground/background broadcast is received. Starts sampling when the app
     * enters the foreground and stops it when the app moves to the background.
     *
     * @param broadcastKey The broadcast action identifier.
     * @param extras       Broadcast extras, including the boolean {@code "walkme.sdk.IS_APP_FOREGROUND"} flag.
     */
    @Override
    public void onBroadcast(String broadcastKey, Bundle extras) {
        SdkLogger.verbose("onBroadcastEvent() called with key: %s", broadcastKey);
        switch (broadcastKey) {
            case "walkme.sdk.IS_APP_FOREGROUND":
                // A missing flag defaults to foreground, so a bare broadcast starts sampling.
                boolean isForeground = extras.getBoolean("walkme.sdk.IS_APP_FOREGROUND", true);
                if (isForeground) {
                    SdkLogger.debug("foreground startSample");
                    startSampling();
                } else {
                    SdkLogger.debug("background stopSampling");
                    stopSampling();
                }

                break;
        }
    }

    /**
     * Replaces the goal list but leaves the sampling state alone; an empty reload keeps a running
     * loop going, and a populated one does not start a stopped loop.
     */
    public void reload() {
        goals.clear();
        loadGoalsFromConfig();
        registerExpressions();
    }

    public final void registerExpressions() {

        List<String> expressions = new ArrayList<>();

        JSONArray actionArray = config.getActions();

        // actionArray is not null-checked here, unlike loadGoalsFromConfig; a null array throws
        // out of this method.
        for (int i = 0; i < actionArray.length(); i++) {
            try {
                JSONObject object = actionArray.getJSONObject(i);
                String expression = object.getString("expression");

                Collection<String> expressionData = JsonParser.parseExpression(expression);
                expressions.addAll(expressionData);

            } catch (Exception ex) {
                SdkLogger.error(ex.getMessage());
            }
        }

        // Called even when no expressions were collected, passing an empty list.
        ElementStateManager.getInstance().updateElements(expressions, config.getElements(), 0);
    }

    /**
     * Loads all send_goal actions from {@link AppConfig} and registers them as {@link GoalRule} objects in
     * {@link #goals}.
     */
    public final void loadGoalsFromConfig() {

        try {
            JSONArray actionArray = config.getActions();
            if (actionArray != null) {
                for (int i = 0; i < actionArray.length(); i++) {
                    JSONObject goalJson = actionArray.getJSONObject(i);
                    String type = goalJson.optString("type");
                    // Only send_goal actions with a non-empty goal_id become goals; all other
                    // actions are ignored.
                    if (type.equals("send_goal") && !TextUtils.isEmpty(goalJson.optString("goal_id"))) {
                        GoalRule rule = new GoalRule(goalJson);
                        goals.add(rule);
                        SdkLogger.info("Start tracking rule-based goal from server: \nID: " + rule.getGoalId() + " ; Expression: " + (rule.getExpression() != null ? rule.getExpression() : "") + " ; Atts: " + ((rule.getAttributes() != null) ? rule.getAttributes() : ""));
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error("setRuleBaseArrayList, " + e.toString());
        }

    }

    /**
     * Starts background sampling by posting the {@link SampleTask} to the {@link BackgroundWorker}. No-op if sampling is
     * already running ({@link #sampleTask} is non-null).
     */
    public final synchronized void startSampling() {
        try {
            // A non-null sampleTask means a loop is already posted; posting another would double
            // the evaluation rate.
            if (sampleTask == null) {
                sampleTask = new SampleTask(this);
                goalSampler.post((SampleTask) sampleTask);
            }
        } catch (Exception ex) {
            sampleTask = null;
            SdkLogger.error("failed to start sample " + ex.getMessage());
        }
    }

    /**
     * Stops background sampling by nulling the sample task reference and quitting the {@link BackgroundWorker}.
     */
    public void stopSampling() {
        try {
            // Cleared first so a task that is already running sees null and does not reschedule
            // itself.
            sampleTask = null;
            // The worker is quit, not just paused. Whether startSampling can post to it again
            // afterwards depends on BackgroundWorker.
            goalSampler.quit();
        } catch (Exception ex) {
            SdkLogger.error("failed to stop sample " + ex.getMessage());
        }
    }

}
