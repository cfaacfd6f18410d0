package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import example.ExampleActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

/**
 * B8, B9, B10, B28 on the host's screen: campaign 201 targets this screen and a listed user, 202 a
 * user not on the list, 203 (and the rule-based goals login_tapped and login_used) a tap on the
 * login button.
 */
public class DecisionLoopTest extends CampaignJobsTestBase {
    /** Campaigns presented before the tap on the login button, and after it. */
    static List<String> beforeTap;
    static List<String> afterTap;
    /** ELEMENT_CURRENTLY_SHOWN, ELEMENT_WAS_SHOWN, ELEMENT_CURRENTLY_NOT_SHOWN and ELEMENT_WAS_SHOWN again. */
    static List<Boolean> states = new ArrayList<>();

    private static boolean eval(String expression) {
        return ExpressionEvaluator.evaluate(expression).getResult();
    }

    @Before
    public void runScreen() {
        if (host != null) return;
        startJobsApp();
        View login = host.findViewById(R.id.login_button);
        states.add(runUntil(() -> eval("ELEMENT_CURRENTLY_SHOWN('9001')"), 3000));
        states.add(eval("ELEMENT_WAS_SHOWN('9001')"));
        login.setVisibility(View.GONE);
        states.add(runUntil(() -> eval("ELEMENT_CURRENTLY_NOT_SHOWN('9001')"), 3000));
        states.add(eval("ELEMENT_WAS_SHOWN('9001')"));
        login.setVisibility(View.VISIBLE);
        ABBI.dismissCampaign();
        run(3000);
        beforeTap = presented();
        tapLogin(host);
        runUntil(() -> presented().contains("203"), 5000);
        tap(login);
        run(3000);
        afterTap = presented();
        afterTap.removeAll(beforeTap);
    }

    private static List<String> presented() {
        return ExampleActivity.heard.stream().filter(h -> h.startsWith("presented "))
                .map(h -> h.substring("presented ".length())).collect(Collectors.toList());
    }

    @Test
    public void b8_theLoopShowsOneCampaignAndDecidesAgainEachTick() {
        assertEquals(List.of("201"), beforeTap);
        assertEquals(List.of("203"), afterTap);
    }

    @Test
    public void b9_aCampaignWhoseTargetingFailsNeverAppears() {
        assertFalse(beforeTap.contains("202") || afterTap.contains("202"));
    }

    @Test
    public void b10_elementStatesFollowTheLoginButtonOnScreen() {
        assertEquals(List.of(true, false, true, true), states);
    }

    @Test
    public void b28_ruleBasedGoalIsSentOnceWhenItsRuleBecomesTrue() {
        // login_used has no attributes and is sent all the same
        assertEquals(List.of("login_tapped", "login_used"),
                events("goal").stream().map(e -> e.get("goal_id")).sorted().collect(Collectors.toList()));
        Map<String, Object> goal = events("goal").stream().filter(e -> "login_tapped".equals(e.get("goal_id"))).findFirst().get();
        assertEquals("RBG", goal.get("trigger"));
        Map<?, ?> attributes = (Map<?, ?>) goal.get("__attributes__");
        assertEquals("gold", attributes.get("plan"));
        assertEquals("1", attributes.get("where"));
    }
}
