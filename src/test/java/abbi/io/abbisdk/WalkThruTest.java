package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import abbi.io.abbisdk.ui.tooltip.TooltipFactory.TooltipView;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.Test;

/**
 * B15-B18: the walk-thru 206 on the host's login button, a tooltip step, a spotlight step and a
 * pop-up step, played by the person's taps.
 */
public class WalkThruTest extends KindsAppTestBase {
    static int loginTaps;

    @Override
    protected void scenario() {
        View decor = screen();
        AtomicReference<View> top = new AtomicReference<>();
        Thread lookup = new Thread(() -> top.set(ViewUtils.getTopViewBeforeDecor(decor)));
        lookup.setDaemon(true);
        lookup.start();
        note("top view before decor of the decor view", runUntil(() -> top.get() != null, 5000) ? top.get() : null);

        View login = host.findViewById(R.id.login_button);
        login.setOnClickListener(v -> loginTaps++);
        heard();
        ABBI.trigger("tour");
        runUntil(() -> text("Tooltip step") != null, 15000);
        note("tour heard", heard());
        TooltipView tooltip = shownOne(TooltipView.class);
        Rect bubble = new Rect();
        Rect target = new Rect();
        tooltip.getGlobalVisibleRect(bubble);
        login.getGlobalVisibleRect(target);
        note("tooltip below its target", bubble.top >= target.bottom && bubble.left < target.right);
        touch(login, centre(login), centre(login));
        runUntil(() -> text("Spotlight step") != null, 5000);
        note("taps after tooltip", loginTaps);

        PromotionView4 spotlight = shownOne(PromotionView4.class);
        note("spotlight around", spotlight.overlayAnimator != null ? spotlight.overlayAnimator.spotlight.viewRef.get() : null);
        touch(spotlight, new float[]{300, 400}, new float[]{300, 400});
        note("spotlight after outside tap", text("Spotlight step") != null);
        touch(login, centre(login), centre(login));
        runUntil(() -> text("Pop-up step") != null, 5000);
        note("taps after spotlight", loginTaps);

        note("pop-up", shownOne(PromotionView2.class) != null && text("Pop-up step") != null);
        Supplier<Long> impressions = () -> events("step_imp").stream().filter(e -> "206".equals(e.get("promotion_id"))).count();
        runUntil(() -> impressions.get() >= 3, 5000);
        note("step impressions", impressions.get());

        CampaignManager campaigns = CampaignManager.getInstance();
        WalkthroughController player = campaigns.walkthroughPlayer;
        PromotionCallback previous = new PromotionCallback(campaigns, player.promotion, 0);
        previous.onStepPrevious();
        note("first back shows", runUntil(() -> text("Spotlight step") != null, 5000));
        previous.onStepPrevious();
        note("second back shows", runUntil(() -> text("Pop-up step") != null, 5000));
        click("Done");
        note("Done after back twice finishes", player.finished);
        note("end heard", heard());
        note("end shown", shownOne(OverlayView.class));
    }

    @Test
    public void b15WalkThruPlaysItsStepsInOrderAndEnds() {
        assertTrue(((List<?>) seen.get("tour heard")).contains("presented 206"));
        List<?> end = (List<?>) seen.get("end heard");
        assertTrue(end.toString(), end.contains("dismissed 206"));
        assertEquals(null, seen.get("end shown"));
        assertEquals(3L, seen.get("step impressions"));
    }

    @Test
    public void b16TooltipStepPointsAtItsTargetAndATapOnTheTargetGoesOn() {
        assertEquals(true, seen.get("tooltip below its target"));
        assertEquals(1, seen.get("taps after tooltip"));
    }

    @Test
    public void b17SpotlightStepHoldsTapsOutsideItsHoleAndPassesTapsInside() {
        assertEquals(host.findViewById(R.id.login_button), seen.get("spotlight around"));
        assertEquals(true, seen.get("spotlight after outside tap"));
        assertEquals(2, seen.get("taps after spotlight"));
    }

    @Test
    public void b18PopUpStepShowsWithoutATarget() {
        assertEquals(true, seen.get("pop-up"));
    }

    @Test
    public void backTwiceOnTheLastStepReturnsToItAndNextEndsTheTour() {
        assertEquals(true, seen.get("first back shows"));
        assertEquals(true, seen.get("second back shows"));
        assertEquals(true, seen.get("Done after back twice finishes"));
    }

    @Test
    public void topViewBeforeDecorOfTheDecorViewIsTheDecorViewItself() {
        assertEquals(host.getWindow().getDecorView(), seen.get("top view before decor of the decor view"));
    }
}
