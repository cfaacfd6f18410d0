/*
 * Runs the power-mode preview flow on the host activity. Each test starts the host, opens the
 * test-campaign list, picks a campaign and then works the preview menu that the bubble opens.
 * Screens are checked through texts(), which joins the visible texts of a view tree with "|". The
 * helpers wait for a text on the host, open and read the preview menu, and count the backend
 * requests for one campaign. A menu entry is chosen only after previewMenu has opened the dialog,
 * and the preview entries appear only once a campaign is playing.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.SearchView;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import java.util.ArrayList;

import org.junit.Test;

/**
 * C5 test-campaign list with search and filters, C6 preview, C7 refresh and AutoSteps mode, C8 go
 * to step, C9 language, C10 stop or pick another; the campaigns of power-app-key.
 */
public class PreviewTest extends PowerModeTestBase {

    /**
     * Waits up to 15 s for the text to appear on the host with a "|" on each side, so it does not
     * match as part of a longer text; the result is false if the time runs out.
     */
    private boolean onHost(String text) {
        return runUntil(() -> texts(host.getWindow().getDecorView()).contains("|" + text + "|"), 15000);
    }

    /**
     * Taps the bubble and returns the texts of the dialog it opens; the dialog stays open, so a
     * following choose() can pick one of its entries.
     */
    private String previewMenu() {
        tapBubble();
        return texts(dialog().getWindow().getDecorView());
    }

    /**
     * Counts the fetches of one campaign's path; c7 compares the count before and after Refresh to
     * prove exactly one new fetch.
     */
    private long promotionRequests(String id) {
        return backend.getReceived("requests").stream().filter(r -> r.path.equals("/api/protected/promotions/" + id)).count();
    }

    @Test
    public void c5ListSearchesByNameAndFiltersByTypeStatusAndLabel() {
        startHost();
        WMPromotionsActivity list = openList();
        View window = list.getWindow().getDecorView();
        ListView rows = list.findViewById(R.id.abbi_walk_power_mode_layout);
        // The five campaigns of power-app-key, each name followed by its type.
        assertEquals("Login tour|Walk-Thru|Draft tour|Walk-Thru|Smart tour|Smart Walk-Thru|Spring sale|ShoutOut|Auto tour|Walk-Thru|", texts(rows));

        click(window, "Search");
        SearchView search = shown(window, SearchView.class).get(0);
        // The upper-case query still matches the names with "tour", so the match ignores case;
        // "Spring sale" is the only row that drops out.
        search.setQuery("TOUR", false);
        run(500);
        assertEquals("Login tour|Walk-Thru|Draft tour|Walk-Thru|Smart tour|Smart Walk-Thru|Auto tour|Walk-Thru|", texts(rows));
        // The query is cleared so that the filter counts below start from all five rows.
        search.setQuery("", false);

        click(window, "Filter");
        frames(window, 1000);
        ListView filters = list.filterDrawer.getListView();
        assertTrue(texts(filters).contains("Walk-Thru (3)|"));
        assertTrue(texts(filters).contains("Published (2)||Not Published (3)||Custom Labels|Onboarding (2)||Sales (3)|"));
        // Two filters are on at once, Walk-Thru from the types and Sales from the labels, and only
        // "Draft tour" is in both, so the groups narrow the list together.
        clickRow(filters, "Walk-Thru (3)");
        clickRow(filters, "Sales (3)");
        // The second "Filter" click closes the drawer before the rows are read.
        click(window, "Filter");
        frames(window, 1000);
        assertEquals("Draft tour|Walk-Thru|", texts(rows));

        click(window, "Filter");
        frames(window, 1000);
        click(filters, "Clear filters");
        click(window, "Filter");
        frames(window, 1000);
        // After "Clear filters" the adapter holds all five campaigns again.
        assertEquals(5, rows.getAdapter().getCount());

        // Leaving the list without a choice goes back to the menu.
        backToHost();
        assertTrue(screen() instanceof PowerModeMenu);
    }

    @Test
    public void c6ChosenCampaignPlaysUnpublishedAndWithItsPreviewMenu() {
        startHost();
        pick(openList(), "Draft tour");
        assertTrue("an unpublished walk-thru plays", onHost("First"));
        assertEquals(PowerModeManager.STATE_PREVIEW, PowerModeManager.getInstance().state);
        // "(1/3)" is the first of the walk-thru's three steps.
        assertTrue(previewMenu().startsWith("Preview|\"Draft tour\" (1/3) |Edit Walk-Thru|Refresh Campaign|Go to Step|"
                + "Change Language|Preview Another Campaign|Stop Preview|"));
    }

    @Test
    public void c7RefreshReplaysTheSavedCampaignInTheChosenAutoStepsMode() {
        startHost();
        pick(openList(), "Auto tour");
        // The first AutoSteps prompt has no Cancel; after a refresh it has one (checked further
        // down).
        assertFalse("asked once without Cancel", texts(dialog().getWindow().getDecorView()).contains("Cancel"));
        choose("AutoSteps mode: Auto pause");
        assertTrue(runUntil(() -> !shown(host.getWindow().getDecorView(), SpotlightOverlayView.class).isEmpty(), 3000));
        run(3000);
        // With Auto pause, three seconds after the spotlight the preview still stands at step 1 of
        // 2.
        assertTrue("paused on the automated step", previewMenu().contains("\"Auto tour\" (1/2)"));

        long before = promotionRequests("205");
        choose("Refresh Campaign");
        assertTrue(runUntil(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("AutoSteps mode"), 3000));
        // Refresh fetches /api/protected/promotions/205 exactly once more and then asks for the
        // AutoSteps mode again.
        assertEquals(before + 1, promotionRequests("205"));
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Cancel"));
        choose("AutoSteps mode: Play automatically");
        assertTrue("the automated step plays by itself", runUntil(() -> texts(host.getWindow().getDecorView()).contains("You're all set"), 10000));
    }

    @Test
    public void c8GoToStepRestartsTheWalkThruAtThatStep() {
        startHost();
        pick(openList(), "Draft tour");
        onHost("First");
        previewMenu();
        choose("Go to Step");
        AlertDialog goTo = dialog();
        NumberPicker picker = shown(goTo.getWindow().getDecorView(), NumberPicker.class).get(0);
        // The picker's maximum equals the walk-thru's three steps; picking 3 restarts the
        // walk-thru on "Third", and the menu then reads "(3/3)" and "Refresh Campaign (step 3)".
        assertEquals(3, picker.getMaxValue());
        picker.setValue(3);
        goTo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(onHost("Third"));
        assertTrue("the loader is gone", shown(host.getWindow().getDecorView(), ProgressBar.class).isEmpty());
        assertTrue(previewMenu().contains("\"Draft tour\" (3/3) |Edit Walk-Thru|Refresh Campaign (step 3)|"));
    }

    @Test
    public void c9ChangeLanguageReloadsTheCampaignInThatLanguage() {
        startHost();
        pick(openList(), "Draft tour");
        onHost("First");
        // Switches to French and then back to English; after each switch the first step shows its
        // text in that language.
        for (String[] language : new String[][] {{"French", "Premier"}, {"English", "First"}}) {
            previewMenu();
            choose("Change Language");
            assertTrue(runUntil(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("English|French|"), 3000));
            choose(language[0]);
            assertTrue(onHost(language[1]));
        }
        assertTrue(backend.getReceived("requests").stream().anyMatch(r -> r.path.equals("/api/translations/2")));
    }

    @Test
    public void c10AnotherCampaignWhoseListTimesOutSaysSoAndOneThatComesInTheBackgroundOpensNoList() {
        startHost();
        pick(openList(), "Draft tour");
        onHost("First");
        // a timed-out request reaches the callback as NetworkTask reports it
        new CampaignsCallbackImpl((PromotionPreviewScreen) screen()).onError(new Error("thread interrupted"));
        assertTrue(runUntil(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Failed to get campaigns"), 3000));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // the list arrives while no activity is tracked: a fresh preview screen takes over all the same
        ActivityTracker2.getInstance().setCurrentActivity(null);
        SdkHostController before = screen();
        new CampaignsCallbackImpl((PromotionPreviewScreen) before).onSuccess(new ArrayList<>());
        assertTrue(runUntil(() -> screen() != before && screen() instanceof PromotionPreviewScreen, 3000));
        // Puts the host back as the current activity for whatever runs after this test.
        ActivityTracker2.getInstance().setCurrentActivity(host);
    }

    @Test
    public void c10StopGoesBackToTheMenuAndAnotherCampaignReopensTheList() {
        startHost();
        pick(openList(), "Draft tour");
        onHost("First");
        previewMenu();
        choose("Preview Another Campaign");
        WMPromotionsActivity again = startedActivity(WMPromotionsActivity.class);
        // The list opened by "Preview Another Campaign" reports activityState 1.
        assertEquals(1, again.activityState);
        pick(again, "Login tour");
        assertTrue(runUntil(() -> !shown(host.getWindow().getDecorView(), TooltipComponentView.class).isEmpty(), 5000));

        previewMenu();
        choose("Stop Preview");
        run(1000);
        assertTrue(screen() instanceof PowerModeMenu);
        assertTrue(shown(host.getWindow().getDecorView(), TooltipComponentView.class).isEmpty());
        // Stopping removes the tooltip and returns the manager from preview to STATE_ACTIVE.
        assertEquals(PowerModeManager.STATE_ACTIVE, PowerModeManager.getInstance().state);
    }
}
