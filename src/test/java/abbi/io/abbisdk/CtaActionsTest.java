/*
 * Drives a demo host app through campaign buttons, a carousel and an onboarding list, and checks
 * what each one starts, reports and shows. scenario() does the work: for each step it triggers a
 * campaign, acts on it, and calls note with a key and the observed value. The test methods then
 * read those values from seen under the same keys. The accessibility test is the exception: it
 * builds its own activity and listener and checks them directly.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** B22-B25: abbi:// and web actions of campaign buttons, chained campaigns, carousel, onboarding list. */
public class CtaActionsTest extends KindsAppTestBase {
    static final String PLAY_PAGE = "http://play.google.com/store/apps/details?id=kinds.app";

    @Override
    protected void scenario() {
        // Each label is both the button text clicked on the "actions" campaign and the prefix of
        // the keys noted for it.
        String[] buttons = {"Web", "Custom", "Settings", "Linked", "Safe start"};
        for (String button : buttons) {
            trigger("actions", PromotionView2.class);
            // This heard() result is dropped; the one noted after the click is what b22 and b23
            // search for "event promo_clk", "dismissed 202" or a "presented" id.
            heard();
            click(button);
            // Linked and Safe start chain a campaign whose step shows "Welcome" or "Pop-up step";
            // the wait lasts up to 3000 ms for either text to appear.
            runUntil(() -> text("Welcome") != null || text("Pop-up step") != null, 3000);
            note(button + " heard", heard());
            // Settings is started for a result from the host activity, so its intent is read from
            // the activity's shadow; the other buttons start from the application.
            note(button + " opened", button.equals("Settings")
                    ? Shadows.shadowOf(host).getNextStartedActivityForResult().intent
                    : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // Records which chained step is on screen: "linked", "pop-up step", or null when
            // neither text is found.
            note(button + " shows", text("Welcome") != null ? "linked" : text("Pop-up step") != null ? "pop-up step" : null);
            // Closes anything still shown, so the next pass triggers the "actions" campaign on an
            // empty screen.
            ABBI.dismissCampaign();
            run(1000);
        }

        // No app store on the device: the store link opens the store's web page instead.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric rejects any started intent without a matching
        // resolve info. Only the ACTION_VIEW intent for PLAY_PAGE gets one here, so that web page
        // is what the Store button ends up starting.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_PAGE)), browser);
        trigger("actions", PromotionView2.class);
        click("Store");
        note("Store opened", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Turned back off so the carousel and onboarding steps need no resolve infos.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        trigger("carousel", PromotionTabPager.class);
        PromotionTabPager pager = shownOne(PromotionTabPager.class);
        // Worked case checked by b24: impressions [0] at first; after Next the pager is on 1,
        // clicks are [0] and impressions [0, 1]; Back returns to 0.
        note("slide impressions at first", slides("step_imp"));
        click("Next");
        note("slide after next", pager.getCurrentItem());
        note("slide clicks after next", slides("step_clk"));
        note("slide impressions after next", slides("step_imp"));
        click("Back");
        note("slide after back", pager.getCurrentItem());
        ABBI.dismissCampaign();
        run(1000);

        // Sent before the list is triggered, so it opens with one of its two goals reached: bar 1
        // of 2, "Completed 50%", and only "Fill in your profile" struck through.
        ABBI.sendGoal("profile_done", Map.of());
        run(1000);
        trigger("onboarding", ProgressBar.class);
        note("onboarding progress text", text("Completed 50%") != null);
        ProgressBar bar = shownOne(ProgressBar.class);
        note("onboarding bar", List.of(bar.getProgress(), bar.getMax()));
        CharSequence done = text("Fill in your profile").getText();
        note("onboarding item done", done instanceof Spanned && ((Spanned) done).getSpans(0, done.length(), StrikethroughSpan.class).length == 1);
        CharSequence open = text("Place an order").getText();
        note("onboarding item open", !(open instanceof Spanned) || ((Spanned) open).getSpans(0, open.length(), StrikethroughSpan.class).length == 0);
        // Reaching the second goal completes the list. b25 expects both goals in ob_itm_completed
        // order and the oblist_205 attribute at 100.
        ABBI.sendGoal("first_order", Map.of());
        run(2000);
        note("onboarding completed goals", events("ob_itm_completed").stream().map(e -> e.get("goal_id")).collect(Collectors.toList()));
        note("onboarding attribute", UserData.getInstance().getUserAttributes().getAttribute("oblist_205"));
    }

    /** The sub_sequence_id (slide index) of each slide event of that type, oldest first. */
    private static List<Object> slides(String type) {
        return events(type).stream().filter(e -> "slide".equals(e.get("content_type")))
                .map(e -> e.get("sub_sequence_id")).collect(Collectors.toList());
    }

    /**
     * The cast holds for every key, because the Settings entry stores the .intent of the
     * for-result record.
     */
    private static Intent opened(String button) {
        return (Intent) seen.get(button + " opened");
    }

    /**
     * The campaign id 202 in "dismissed 202" is the actions campaign that each of the first three
     * buttons closes.
     */
    @Test
    public void b22ButtonsOpenTheirWebPageAppScreenOrSettingsAndCloseTheCampaign() {
        assertEquals("https://example.com/help", opened("Web").getDataString());
        assertEquals(Intent.ACTION_VIEW, opened("Web").getAction());
        assertEquals("kinds://orders", opened("Custom").getDataString());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), opened("Custom").getPackage());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened("Settings").getAction());
        assertEquals("package:" + RuntimeEnvironment.getApplication().getPackageName(), opened("Settings").getDataString());
        assertEquals(PLAY_PAGE, opened("Store").getDataString());
        for (String button : new String[]{"Web", "Custom", "Settings"}) {
            List<?> heard = (List<?>) seen.get(button + " heard");
            assertTrue(button + " " + heard, heard.contains("event promo_clk") && heard.contains("dismissed 202"));
        }
    }

    @Test
    public void b22ATapWithAccessibilityOnIsReportedOnce() {
        // Uses its own activity, separate from the host used by scenario, so the Robolectric
        // accessibility manager can be enabled for just these two views.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Shadows.shadowOf((AccessibilityManager) screen.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        List<CtaSource> taps = new ArrayList<>();
        CtaListener listener = new CtaListener() {
            @Override public void onCtaLoaded(CtaSource ctaSource) { taps.add(ctaSource); }
            @Override public void onCtaFailed(int code, Integer status, int errorCode) { }
            @Override public void onCtaResult(long ctaId, String cta, String data) { }
            @Override public void onCtaStatus(int ctaId, Integer status, int statusCode) { }
        };
        CtaImageView image = new CtaImageView(screen, null);
        image.setAppAccessibilityEnabled(true);
        image.setCtaListener(listener);
        PromotionLayout text = new PromotionLayout(screen);
        text.setAppAccessibilityEnabled(true);
        text.setCtaListener(listener);
        // accessibility events are sent only for views on screen
        LinearLayout views = new LinearLayout(screen);
        views.addView(image);
        views.addView(text);
        screen.setContentView(views);
        image.performClick();
        text.performClick();
        // Each view must report exactly one onCtaLoaded per click; a second report from the
        // accessibility path would add entries to taps and break the equality.
        assertEquals(List.of(image, text), taps);
    }

    @Test
    public void b23LinkedAndSafeStartButtonsChainTheNextCampaign() {
        assertTrue(seen.get("Linked heard").toString(), ((List<?>) seen.get("Linked heard")).contains("presented 203"));
        assertEquals("linked", seen.get("Linked shows"));
        assertEquals("kinds://tour", opened("Safe start").getDataString());
        assertTrue(seen.get("Safe start heard").toString(), ((List<?>) seen.get("Safe start heard")).contains("presented 206"));
        assertEquals("pop-up step", seen.get("Safe start shows"));
    }

    @Test
    public void b24CarouselPagesOnItsButtonsAndReportsSlides() {
        assertEquals(List.of(0L), seen.get("slide impressions at first"));
        assertEquals(1, seen.get("slide after next"));
        assertEquals(List.of(0L), seen.get("slide clicks after next"));
        // Slide ids come back as Long values, hence 0L and 1L; the pager index is an int.
        assertEquals(List.of(0L, 1L), seen.get("slide impressions after next"));
        assertEquals(0, seen.get("slide after back"));
    }

    @Test
    public void b25OnboardingListTicksReachedGoalsAndReportsItsProgress() {
        assertEquals(true, seen.get("onboarding progress text"));
        assertEquals(List.of(1, 2), seen.get("onboarding bar"));
        assertEquals(true, seen.get("onboarding item done"));
        assertEquals(true, seen.get("onboarding item open"));
        assertEquals(List.of("profile_done", "first_order"), seen.get("onboarding completed goals"));
        assertEquals(100, seen.get("onboarding attribute"));
    }
}
