/*
 * Runs one scenario through the campaign kinds and notes each observation under a label. The test
 * methods only compare those notes, so the step order decides what each note holds. The shout-out,
 * welcome content, native survey, web survey and launcher come up in turn, and each is closed
 * before the next trigger so nothing covers the next one.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Shadows;

/** B11-B14, B31: each campaign kind on the host's screen, from its trigger to its close. */
public class CampaignKindsTest extends KindsAppTestBase {

    /**
     * heard() is called before each action whose listener lines are noted afterwards, so the noted
     * lines belong to that action.
     */
    @Override
    protected void scenario() {
        heard();
        // trigger returns the shown view of the given class, or null when none came up.
        note("shout-out shown", trigger("actions", PromotionView2.class) != null);
        click("Close");
        note("shout-out closed", shownOne(PromotionView2.class) == null);
        note("shout-out heard", heard());

        trigger("welcome", PromotionView2.class);
        TextView title = text("Welcome");
        note("title colour", title != null ? title.getCurrentTextColor() : null);
        CtaImageView image = shownOne(CtaImageView.class);
        // The image counts as loaded once its drawable is a BitmapDrawable within 3 s.
        note("image loaded", runUntil(() -> image.getDrawable() instanceof BitmapDrawable, 3000));
        RemoteImageView gif = shownOne(RemoteImageView.class);
        Set<Integer> frames = new HashSet<>();
        // Collects the pixel at (12, 12) of each bitmap seen; two distinct values mean the frames
        // changed, so the gif animates.
        note("gif plays", gif != null && runUntil(() -> {
            if (gif.getDrawable() instanceof BitmapDrawable) frames.add(((BitmapDrawable) gif.getDrawable()).getBitmap().getPixel(12, 12));
            return frames.size() > 1;
        }, 5000));
        View ok = text("OK");
        // The button background is a GradientDrawable, whose solid colour is compared with the
        // campaign's colour.
        note("button colour", ((GradientDrawable) ok.getBackground()).getColor().getDefaultColor());
        click("OK");

        trigger("rate", PromotionView6.class);
        note("send enabled before", text("Send").isEnabled());
        // Taps the fourth star (index 3) as the mandatory answer; the 300 ms run lets Send update.
        shown(screen(), StarShapeView.class).get(3).performClick();
        run(300);
        note("send enabled after", text("Send").isEnabled());
        heard();
        click("Send");
        note("survey heard", heard());
        note("survey closed", shownOne(PromotionView6.class) == null);

        trigger("web_survey", PromotionView7.class);
        WebView page = shownOne(WebView.class);
        note("web survey page", page != null ? Shadows.shadowOf(page).getLastLoadedUrl() : null);
        heard();
        // The web survey's close icon is a CtaImageView; the 1 s run lets the close and its
        // callbacks finish.
        shownOne(CtaImageView.class).performClick();
        run(1000);
        note("web survey heard", heard());
        note("web survey closed", shownOne(PromotionView7.class) == null);

        // The launcher must be absent before its rule's attribute is set.
        note("launcher before", shownOne(PromotionView5.class) != null);
        ABBI.setUserAttribute("launcher", "on");
        runUntil(() -> shownOne(PromotionView5.class) != null, 5000);
        ABBI.setUserAttribute("launcher", "off");
        // Turning the attribute off must remove a launcher that is already shown.
        note("launcher when its rule fails", runUntil(() -> shownOne(PromotionView5.class) == null, 5000));
        ABBI.setUserAttribute("launcher", "on");
        runUntil(() -> shownOne(PromotionView5.class) != null, 5000);
        View launcher = text("?");
        // The dock is the launcher's parent, and its position before the drag is the reference for
        // the move.
        View dock = (View) launcher.getParent();
        float[] from = centre(launcher);
        float x = dock.getX();
        float y = dock.getY();
        // Docked horizontally: a drag keeps its new height and snaps back to its side.
        touch(launcher, from, new float[]{from[0] - 100, from[1] - 100}, new float[]{from[0] - 100, from[1] - 100});
        // The expected (0, -100) means x snapped back to its side while y kept the drag.
        note("launcher moved by", List.of(dock.getX() - x, dock.getY() - y));
        heard();
        // The launcher's link opens campaign 203, which OK closes.
        launcher.performClick();
        runUntil(() -> shownOne(PromotionView2.class) != null, 3000);
        note("launcher tap heard", heard());
        click("OK");
        runUntil(() -> text("?") != null, 3000);
        // The launcher is looked up again after the link campaign closes, before the drop drag.
        launcher = text("?");
        float[] at = centre(launcher);
        // Dismissed by "drag": dropped on the close circle that rises at the bottom centre.
        touch(launcher, at, new float[]{at[0], at[1] - 60}, new float[]{160, 450}, new float[]{160, 450});
        run(1000);
        note("launcher dropped", shownOne(PromotionView5.class) == null);
        // Two more seconds with the attribute still on must not bring the dropped launcher back.
        run(2000);
        note("launcher stays closed", shownOne(PromotionView5.class) == null);
    }

    @Test
    public void b11ShoutOutShowsAndClosesOnItsButton() {
        assertEquals(true, seen.get("shout-out shown"));
        assertEquals(true, seen.get("shout-out closed"));
        List<?> heard = (List<?>) seen.get("shout-out heard");
        // The shout-out triggered by "actions" is campaign 202; the list is the message on
        // failure.
        assertTrue(heard.toString(), heard.contains("presented 202") && heard.contains("event promo_clk") && heard.contains("dismissed 202"));
    }

    @Test
    public void b31ContentWidgetsTakeTheirStyleAndImage() {
        assertEquals(Color.parseColor("#D81B60"), seen.get("title colour"));
        assertEquals(true, seen.get("image loaded"));
        assertEquals(true, seen.get("gif plays"));
        assertEquals(Color.parseColor("#1E88E5"), seen.get("button colour"));
    }

    @Test
    public void b12LauncherShowsWhenItsRuleHoldsDocksOpensItsLinkAndDropsOnClose() {
        assertEquals(false, seen.get("launcher before"));
        assertEquals(true, seen.get("launcher when its rule fails"));
        // The drag moved 100 up and 100 left, and only the vertical part stays.
        assertEquals(List.of(0f, -100f), seen.get("launcher moved by"));
        assertTrue(((List<?>) seen.get("launcher tap heard")).contains("presented 203"));
        assertEquals(true, seen.get("launcher dropped"));
        assertEquals(true, seen.get("launcher stays closed"));
    }

    @Test
    public void b13NativeSurveySubmitsOnlyWithItsMandatoryAnswer() {
        assertEquals(false, seen.get("send enabled before"));
        assertEquals(true, seen.get("send enabled after"));
        assertTrue(seen.get("survey heard").toString(), ((List<?>) seen.get("survey heard")).contains("dismissed 209"));
        assertEquals(true, seen.get("survey closed"));
        // The survey answer is saved as a user attribute whose key starts with survey_209.
        assertTrue(UserData.getInstance().getUserAttributes().getUserAttributes().toString(),
                UserData.getInstance().getUserAttributes().getUserAttributes().keySet().stream().anyMatch(k -> k.toString().startsWith("survey_209")));
    }

    @Test
    public void b14WebSurveyLoadsItsPageAndClosesOnTheCloseIcon() {
        // The web survey loads its page from the backend's base URL.
        assertEquals(backend.getBaseUrl() + "/sdk/survey.html", seen.get("web survey page"));
        assertTrue(((List<?>) seen.get("web survey heard")).contains("dismissed 201"));
        assertEquals(true, seen.get("web survey closed"));
    }
}
