/*
 * Builds the lookup table from rule keywords to the objects that evaluate them. Each call returns
 * a new map. Its case-insensitive ordering means "not", "Not" and "NOT" all find one entry. Most
 * positive rules sit beside their negation, either built by a paired factory or keyed with a
 * leading "!".
 */
package abbi.io.abbisdk;

import java.util.Map;
import java.util.TreeMap;

public abstract class ConditionRegistry {

    public static Map createConditionMap() {
        // A TreeMap ordered by String.CASE_INSENSITIVE_ORDER compares keys ignoring case, so a put
        // or get with any casing reaches the same entry, which a HashMap would not.
        Map map = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        // NotOperator inverts the first value in its argument list: 0 gives 1, and any other value
        // gives 0.
        map.put("NOT", new NotOperator(1));
        // Element rules by the ElementState flag they read (ElementStateManager, VisibilityUpdateTask
        // set them): shown = visible now, dismissed = on screen, enabled = was interacted, touch =
        // interacted now, focused = was shown.
        map.put("ELEMENT_CURRENTLY_SHOWN", RuleCondition.createIsTrue());
        map.put("ELEMENT_CURRENTLY_NOT_SHOWN", RuleCondition.createIsFalse());
        map.put("ELEMENT_IS_EXISTS", RuleCondition.createIsVisible());
        map.put("ELEMENT_IS_NOT_EXISTS", RuleCondition.createIsHidden());
        map.put("ELEMENT_WAS_INTERACTED", RuleCondition.createHasFlag());
        map.put("ELEMENT_WAS_NOT_INTERACTED", RuleCondition.createLacksFlag());
        map.put("ELEMENT_IS_INTERACTED", RuleCondition.createIsEnabled());
        map.put("ELEMENT_WAS_SHOWN", RuleCondition.createIsSkipped());
        map.put("ELEMENT_WAS_NOT_SHOWN", RuleCondition.createIsNotSkipped());
        // Session rules come in four pairs, each with a negated factory: shown in this session,
        // shown in a previous session, interacted in this session and interacted in a previous
        // session.
        map.put("CAMPAIGN_WAS_SHOWN_IN_SESSION", ListRule.newIdCheckRule());
        map.put("CAMPAIGN_WAS_NOT_SHOWN_IN_SESSION", ListRule.newIdNegatedCheckRule());
        map.put("CAMPAIGN_WAS_SHOWN_IN_PREVIOUS_SESSION", ListRule.newStringCheckRule());
        map.put("CAMPAIGN_WAS_NOT_SHOWN_IN_PREVIOUS_SESSION", ListRule.newStringNegatedCheckRule());
        map.put("CAMPAIGN_WAS_INTERACTED_IN_SESSION", ListRule.newPairAnyMatchRule());
        map.put("CAMPAIGN_WAS_NOT_INTERACTED_IN_SESSION", ListRule.newPairNoneMatchRule());
        map.put("CAMPAIGN_WAS_INTERACTED_IN_PREVIOUS_SESSION", ListRule.newPairAnyMatchAltRule());
        map.put("CAMPAIGN_WAS_NOT_INTERACTED_IN_PREVIOUS_SESSION", ListRule.newPairNoneMatchAltRule());
        // GOAL_REACHED has no negated partner in this table.
        map.put("GOAL_REACHED", ValueComparator.createInstance());
        map.put("VISITED_VIEW", PromotionCondition.includeByPromotion());
        map.put("!VISITED_VIEW", PromotionCondition.excludeByPromotion());
        map.put("VIEW", PromotionCondition.includeByType());
        map.put("!VIEW", PromotionCondition.excludeByType());
        map.put("SCHEDULE", RuleBase.createTimeRangeRule());
        map.put("TIME_METRIC", RuleBase.createWeeklyScheduleRule());
        map.put("IN_LIST", ListMatchRule.createAllowRule());
        map.put("!IN_LIST", ListMatchRule.createDenyRule());
        return map;
    }
}
