package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import abbi.io.abbisdk.ui.tooltip.TooltipFactory.TooltipView;

import java.util.List;

import org.junit.Test;

/**
 * B15-B18: the walk-thru 206 on the host's login button, a tooltip step, a spotlight step and a
 * pop-up step, played by the person's taps.
 */
public class WalkThruTest extends KindsAppTestBase {
    static int loginTaps;

    @Override
    protected void scenario() {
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
        click("Done");
        note("end heard", heard());
        note("end shown", shownOne(OverlayView.class));
    }

    @Test
    public void b15WalkThruPlaysItsStepsInOrderAndEnds() {
        assertTrue(((List<?>) seen.get("tour heard")).contains("presented 206"));
        List<?> end = (List<?>) seen.get("end heard");
        assertTrue(end.toString(), end.contains("dismissed 206"));
        assertEquals(null, seen.get("end shown"));
        assertEquals(3, events("step_imp").stream().filter(e -> "206".equals(e.get("promotion_id"))).count());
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
}
