/*
 * Checks what the SDK requested and stored on its own after one shared start of the jobs-b app.
 * The checks cover request paths in arrival order, the kept configuration in SecuredStorage, the
 * list files, the translated campaign text and the posted events. Each test reads state left by
 * startJobsApp, which only does work on its first call while host stays set.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import example.ExampleActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** B1, B3, B4, B5, B27: what the SDK downloads and sends by itself after the host started it. */
public class CampaignDownloadTest extends CampaignJobsTestBase {

    /**
     * Every test calls this, and after the first start it returns at once.
     */
    @Before
    public void start() {
        startJobsApp();
    }

    /**
     * Request paths in arrival order, so index 0 is the first request the SDK made.
     */
    private List<String> requested() {
        return backend.getReceived("requests").stream().map(r -> r.path).collect(Collectors.toList());
    }

    @Test
    public void b1_configurationIsDownloadedAppliedAndKeptForOfflineStarts() throws Exception {
        // The configuration is the very first request.
        assertEquals("/api/apps", requested().get(0));
        // the configuration turns analytics on and is kept as the offline copy
        assertFalse(events("session_started").isEmpty());
        JSONObject kept = SecuredStorage.getInstance().readJson("APP_DEF");
        assertTrue(kept.getBoolean("enabled"));
        // The kept copy holds the caps under __ctx__, and the value must match the downloaded one.
        assertEquals(3, kept.getJSONObject("__ctx__").getJSONObject("caps").getInt("max_session_static_imps"));
    }

    @Test
    public void b3_segmentationListsAreDownloadedToFiles() throws Exception {
        // The file the SDK wrote under its files directory must equal the backend's data file line
        // by line.
        File list = new File(ABBI.getApp().getFilesDir(), "lists/beta_testers.txt");
        assertEquals(Files.readAllLines(Paths.get("stubs/backend/data/apps/jobs-b-key/lists/beta_testers.txt")),
                Files.readAllLines(list.toPath()));
    }

    @Test
    public void b4_campaignTextComesFromTheContentLanguageTranslations() {
        // The translation request must have been made, and some TextView inside a shown campaign
        // must carry the translated title within 5 s.
        assertTrue(requested().contains("/api/translations/1"));
        assertTrue(runUntil(() -> shown(host.getWindow().getDecorView(), PromotionView2.class).stream()
                .flatMap(v -> shown(v, TextView.class).stream())
                .anyMatch(t -> t.getText().toString().equals("Welcome, as translated")), 5000));
    }

    @Test
    public void b5_everyCampaignAndItsContentIsDownloadedAndStored() {
        List<String> paths = requested();
        for (String id : new String[]{"201", "202", "203"}) {
            // Each campaign is fetched exactly once, with the id as the assertion message.
            assertEquals(id, 1, paths.stream().filter(p -> p.equals("/api/promotions/" + id)).count());
        }
        // The campaign list is requested before the first campaign's content.
        assertTrue(paths.indexOf("/api/promotionsSelfHosted") < paths.indexOf("/api/promotions/201"));
        assertNotNull(SecuredStorage.getInstance().readJson("PROMOTION_DATA"));
        assertTrue(ExampleActivity.heard.contains("presented 201"));
    }

    @Test
    public void b27_eventsArePostedWithTheSessionAndHeardByTheAnalyticsListener() {
        List<Map<String, Object>> imps = events("promo_imp");
        assertEquals(1, imps.size());
        Map<String, Object> imp = imps.get(0);
        // The impression carries the same session id as the first session_started event.
        assertEquals(events("session_started").get(0).get("session_id"), imp.get("session_id"));
        assertEquals("player", imp.get("mode"));
        assertEquals("ExampleActivity", imp.get("to_view"));
        assertTrue(ExampleActivity.heard.contains("event promo_imp"));
    }
}
