package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import backend.BackendStandIn;
import example.ExampleActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * B2, B26 and B27's offline queue. One online session downloads everything, loses the network, taps
 * the login button (a rule-based goal) and goes to the background; the app is started again
 * offline, then once more online.
 */
public class OfflineStartTest extends CampaignJobsTestBase {
    static String firstSession;
    /** The shout-outs on screen offline, before the tap + 10 x after it. */
    static int shownOffline;
    static List<BackendStandIn.Record> receivedBackOnline;

    @Before
    public void runSessions() throws Exception {
        if (firstSession != null) return;
        int port = backend.getPort();
        relaunch(port);
        ActivityController<ExampleActivity> screen = Robolectric.buildActivity(ExampleActivity.class).setup();
        runUntil(() -> ExampleActivity.heard.contains("presented 201"), 20000);
        firstSession = (String) events("session_started").get(0).get("session_id");
        backend.stop();
        ABBI.dismissCampaign();
        tapLogin(screen.get());
        runUntil(() -> ExampleActivity.heard.contains("event goal"), 10000);
        run(3000);
        screen.pause().stop();
        run(1000);
        // the app is started anew, offline
        relaunch(port);
        screen.start().resume();
        run(3000);
        View root = screen.get().getWindow().getDecorView();
        shownOffline = shown(root, PromotionView2.class).size();
        tapLogin(screen.get());
        runUntil(() -> shown(root, PromotionView2.class).size() > 0, 5000);
        shownOffline += 10 * shown(root, PromotionView2.class).size();
        screen.pause().stop();
        // and once more with the network back
        backend = BackendStandIn.start(Paths.get("stubs", "backend", "data"), port, Files.createTempDirectory("records"));
        relaunch(port);
        screen.start().resume();
        runUntil(() -> events("app_entered_bg").size() > 0, 10000);
        run(2000);
        receivedBackOnline = backend.getReceived("events");
    }

    private void relaunch(int port) {
        ABBI.stop();
        ExampleActivity.heard.clear();
        startSdk("http://127.0.0.1:" + port);
    }

    @Test
    public void b2_offlineStartShowsTheCampaignsKeptFromTheLastOnlineStart() {
        // 201 was seen up to its cap online; 203 waits for the tap on the login button
        assertEquals(10, shownOffline);
    }

    @Test
    public void b27_eventsThatFailedAreKeptAndSentWhenTheNetworkIsBack() {
        List<String> firstSessionEvents = receivedBackOnline.stream().map(BackendStandIn.Record::bodyMap)
                .filter(e -> firstSession.equals(e.get("session_id"))).map(e -> (String) e.get("type"))
                .collect(Collectors.toList());
        assertTrue(firstSessionEvents.toString(), firstSessionEvents.containsAll(List.of("goal", "app_entered_bg")));
        assertEquals(1, firstSessionEvents.stream().filter("goal"::equals).count());
    }

    @Test
    public void b26_aCampaignAtItsCapIsNotShownInLaterSessions() {
        assertEquals(1, PromoStorage.getInstance().getImpressionCount("201"));
        // campaign 201 (cap 1) was seen in the first session; the later online start left it out
        assertTrue(receivedBackOnline.stream().map(BackendStandIn.Record::bodyMap)
                .noneMatch(e -> "promo_imp".equals(e.get("type")) && "201".equals(e.get("promotion_id"))
                        && !firstSession.equals(e.get("session_id"))));
    }
}
