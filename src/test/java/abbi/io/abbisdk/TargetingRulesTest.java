package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * B9: the targeting rules engine (ComparatorRegistry, OperatorTable and its operators,
 * ConditionRegistry and its conditions, PromotionEvaluator) on the state the SDK keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetingRulesTest {

    private static boolean eval(String expression) {
        return ExpressionEvaluator.evaluate(expression).getResult();
    }

    private static void assertRules(Map<String, Boolean> rules) {
        rules.forEach((expression, expected) -> assertEquals(expression, expected, eval(expression)));
    }

    @Test
    public void operatorsComparePrecedenceAndOperandOrder() {
        assertRules(Map.ofEntries(
                Map.entry("1 || 0 && 0", true), Map.entry("(1 || 0) && 0", false),
                Map.entry("2 > 1", true), Map.entry("1 > 2", false), Map.entry("2 >= 2", true),
                Map.entry("1 <= 0", false), Map.entry("-1 < 0", true), Map.entry("2 > 1 == 1", true),
                Map.entry("'1.2.10' > '1.2.9'", true), Map.entry("1 != 2", true), Map.entry("1 <> 1", false),
                Map.entry("'gold' = 'gold'", true), Map.entry("'abc' CONTAINS 'b'", true),
                Map.entry("'b' contains 'abc'", false), Map.entry("'[a,b,c]' CONTAINS '[c,a]'", true),
                Map.entry("[a,b,c] CONTAINS [c,d]", false), Map.entry("NOT(1 == 2) && true", true)));
    }

    @Test
    public void aMalformedOrUnknownRuleFailsClosedAndAnEmptyOnePasses() {
        for (String bad : new String[]{"UNKNOWN(1)", "1 ==", "(1", "'open", null}) {
            ComparatorRegistry.EvalResult result = ExpressionEvaluator.evaluate(bad);
            assertFalse(bad, result.getResult() || result.hasResult());
        }
        assertTrue(eval(""));
    }

    @Test
    public void aCampaignsFilterIsReadFromTheContextAndFinalAnswersAreKeptThere() throws Exception {
        PromotionEvaluator evaluator = PromotionEvaluator.getInstance();
        evaluator.setPromotionContext(new PromotionConfig(new JSONObject(
                "{'promotions': {'7': {'filter': {'expression': "
                        + "\"CAMPAIGN_WAS_SHOWN_IN_PREVIOUS_SESSION(5) || ELEMENT_WAS_NOT_SHOWN('e1')\"}},"
                        + " '8': {'filter': {'expression': ''}}, '9': {}}}")));
        assertTrue(evaluator.evalPromotionFilter2("7"));
        // the previous session cannot change any more; whether e1 was shown still can
        assertEquals("false || ELEMENT_WAS_NOT_SHOWN('e1')",
                evaluator.getPromotionContextJson("7").getJSONObject("filter").getString("expression"));
        assertTrue(evaluator.evalPromotionFilter2("8"));
        assertFalse(evaluator.evalPromotionFilter2("9"));
        assertFalse(evaluator.evalPromotionFilter2("10"));
    }

    @Test
    public void campaignHistoryRulesTellThisSessionFromEarlierOnes() {
        PromoStorage.getInstance().putValue("ABBI_SDK_PROMOS_SEEN_TIMESTAMP", "5", UserData.getInstance().getSessionStartTime() + 1);
        PromoStorage.getInstance().putValue("ABBI_SDK_PROMOS_SEEN_TIMESTAMP", "6", UserData.getInstance().getSessionStartTime() - 86400000L);
        CtaTriggerManager.getInstance().recordTrigger("5", "1");
        assertRules(Map.of("CAMPAIGN_WAS_SHOWN_IN_SESSION(5)", true, "CAMPAIGN_WAS_NOT_SHOWN_IN_SESSION(6)", true,
                "CAMPAIGN_WAS_SHOWN_IN_PREVIOUS_SESSION(6)", true, "CAMPAIGN_WAS_NOT_SHOWN_IN_PREVIOUS_SESSION(5)", true,
                "CAMPAIGN_WAS_INTERACTED_IN_SESSION(5, [2,1])", true, "CAMPAIGN_WAS_NOT_INTERACTED_IN_SESSION(5, [2,3])", true,
                "CAMPAIGN_WAS_INTERACTED_IN_PREVIOUS_SESSION(5, [1])", false));
        CtaTriggerManager.getInstance().rollOverSession();
        assertRules(Map.of("CAMPAIGN_WAS_INTERACTED_IN_PREVIOUS_SESSION(5, [1])", true,
                "CAMPAIGN_WAS_INTERACTED_IN_SESSION(5, [1])", false));
    }

    @Test
    public void elementRulesReadTheFlagTheirNameSays() throws Exception {
        ElementStateManager.getInstance().updateElements(List.of("e1"),
                new JSONObject("{'e1': {'id': 'e1', 'data': '{\"screen\":\"S\",\"version\":2}'}}"), 0);
        ElementState e1 = ElementStateManager.getInstance().getElement("e1");
        e1.setShown(true);
        e1.setDismissed(true);
        e1.setEnabled(true);
        assertRules(Map.of("ELEMENT_CURRENTLY_SHOWN('e1')", true, "ELEMENT_CURRENTLY_NOT_SHOWN('e1')", false,
                "ELEMENT_IS_EXISTS('e1')", true, "ELEMENT_IS_NOT_EXISTS('e1')", false,
                "ELEMENT_WAS_INTERACTED('e1')", true, "ELEMENT_WAS_NOT_INTERACTED('e1')", false,
                "ELEMENT_WAS_SHOWN('e1')", false, "ELEMENT_WAS_NOT_SHOWN('e1')", true,
                "ELEMENT_IS_EXISTS('e2')", false, "ELEMENT_IS_NOT_EXISTS('e2')", true));
        e1.setShown(false);
        e1.setFocused(true);
        assertRules(Map.of("ELEMENT_CURRENTLY_NOT_SHOWN('e1')", true, "ELEMENT_WAS_SHOWN('e1')", true));
    }

    @Test
    public void goalListAndTimeRulesCountWhatHappened() throws Exception {
        Map<String, String> props = new HashMap<>();
        props.put("plan", "gold");
        GoalsManager.getInstance().recordGoalEvent("bought", props, "API");
        File lists = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lists");
        lists.mkdirs();
        Files.write(new File(lists, "vip.txt").toPath(), List.of("ann", "bob"));
        SdkCore.setApplicationContext(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        StringBuilder week = new StringBuilder("0".repeat(168));
        week.setCharAt((calendar.get(Calendar.DAY_OF_WEEK) - 1) * 24 + calendar.get(Calendar.HOUR_OF_DAY), '1');
        assertRules(Map.of(
                "GOAL_REACHED({\"name\":\"bought\",\"session\":\"current\",\"operator\":\">=\",\"value\":\"1\"})", true,
                "GOAL_REACHED({\"name\":\"bought\",\"session\":\"previous\",\"operator\":\">=\",\"value\":\"1\"})", false,
                "GOAL_REACHED({\"name\":\"bought\",\"session\":\"any\",\"operator\":\"==\",\"value\":\"0\","
                        + "\"attributes\":[{\"key\":\"plan\",\"operator\":\"==\",\"value\":\"gold\"}]})", false,
                "IN_LIST('bob', 'vip') && !IN_LIST('eve', 'vip')", true, "IN_LIST('bob', 'none')", false,
                "SCHEDULE(" + (now - 60000) + ", " + (now + 60000) + ")", true,
                "SCHEDULE(1, " + (now - 60000) + ")", false,
                "TIME_METRIC('" + week + "')", true));
    }
}
