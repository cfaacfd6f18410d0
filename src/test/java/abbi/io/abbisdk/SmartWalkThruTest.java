/*
 * Runs walk-thru 207 once in scenario() and records observations with note; the three tests then
 * assert on the values in seen. A click listener counts taps on the host's login button. A
 * campaign info listener records actions and dismissals and answers each action with its first
 * argument as an integer. A hierarchy listener counts RippleViews added to the screen. The
 * walk-thru is triggered first with no plan attribute and, after a touch ends it, again with plan
 * gold, so both branches are seen.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import abbi.io.abbisdk.info.WMCampaignInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * B19-B21: the smart walk-thru 207 branches on the user attribute "plan", writes an attribute,
 * taps the login button by itself, asks the host to scroll and ends on a tooltip.
 */
public class SmartWalkThruTest extends KindsAppTestBase {
    /**
     * Incremented by the login button's click listener; its value is noted before the scenario's
     * own touch on the button.
     */
    static int loginTaps;
    /**
     * Counts RippleView children added to the screen root after the first step is shown.
     */
    static int ripples;
    /**
     * Entries read "campaignId type args" or "dismissed campaignId", for example "207 scroll 3".
     */
    static final List<String> actions = new ArrayList<>();

    @Override
    protected void scenario() {
        View login = host.findViewById(R.id.login_button);
        login.setOnClickListener(v -> loginTaps++);
        // The host's part of B21: it scrolls and reports the row it scrolled to.
        ABBI.setCampaignInfoListener(new ABBI.WMCampaignInfoListener() {
            @Override
            public void onCampaignAction(WMCampaignInfo info, String type, String[] args, ABBI.WMCampaignActionListener done) {
                actions.add(info.getCampaignId() + " " + type + " " + String.join(",", args));
                // Answers with the first argument as an Integer: args {"3"} gives 3, which b21
                // expects as the selected row.
                done.onActionCompleted(Integer.valueOf(args[0]));
            }

            @Override
            public void onCampaignDismissed(WMCampaignInfo info) {
                actions.add("dismissed " + info.getCampaignId());
            }

            @Override
            public void onCampaignPresented(WMCampaignInfo info) {
            }
        });
        // No plan attribute is set yet, so the rule is expected to take the Basic plan branch.
        ABBI.trigger("smart");
        note("branch without plan", runUntil(() -> text("Basic plan") != null, 10000));
        ((ViewGroup) screen()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof RippleView) ripples++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        click("Next");
        // The result is ignored; loginTaps is noted as it stands either way, and b20 expects
        // exactly 1.
        runUntil(() -> loginTaps > 0, 10000);
        note("ripples", ripples);
        note("taps by the step", loginTaps);
        note("attribute", UserData.getInstance().getUserAttributes().getAttribute("tour_seen"));
        note("last step", runUntil(() -> text("Last step") != null, 20000));
        note("actions", new ArrayList<>(actions));
        // The current step's element data holds the selection state set from the host's answer to
        // the scroll action.
        note("selected row", CampaignManager.getInstance().walkthroughPlayer.getCurrentStep().getElement().getData().getSelectionState());
        // A touch on the login button while the last step is showing ends the walk-thru, which the
        // dismissal listener records as "dismissed 207".
        touch(login, centre(login), centre(login));
        runUntil(() -> actions.contains("dismissed 207"), 5000);
        note("end", new ArrayList<>(actions));

        // With plan set to gold, a second trigger is expected to take the Gold plan branch.
        ABBI.setUserAttribute("plan", "gold");
        ABBI.trigger("smart");
        note("branch with gold plan", runUntil(() -> text("Gold plan") != null, 10000));
    }

    @Test
    public void b19SmartWalkThruFollowsTheBranchOfItsRuleAndWritesItsAttribute() {
        assertEquals(true, seen.get("branch without plan"));
        assertEquals(true, seen.get("branch with gold plan"));
        assertEquals("yes", seen.get("attribute"));
        assertEquals(true, seen.get("last step"));
        assertTrue(seen.get("end").toString(), ((List<?>) seen.get("end")).contains("dismissed 207"));
    }

    @Test
    public void b20AutomatedStepTapsItsTargetWithARipple() {
        assertEquals(1, seen.get("ripples"));
        assertEquals(1, seen.get("taps by the step"));
    }

    @Test
    public void b21ActionStepAsksTheHostToScrollAndGoesOnFromItsAnswer() {
        assertEquals(List.of("207 scroll 3"), seen.get("actions"));
        assertEquals(3, seen.get("selected row"));
    }
}
