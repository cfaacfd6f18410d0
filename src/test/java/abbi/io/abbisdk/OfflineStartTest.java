package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import backend.BackendStandIn;
import example.ExampleActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * B2, B26 and B27's offline queue. One online session downloads everything, loses the network, taps
 * the login button (two rule-based goals) and goes to the background; the app is started again
 * offline, then once more online. Each start begins with ABBI.stop(), which ends the last session.
 */
public class OfflineStartTest extends CampaignJobsTestBase {
    static String firstSession;
    static String offlineSession;
    /** The analytics events dispatched after the first session. */
    static final List<JSONObject> dispatched = Collections.synchronizedList(new ArrayList<>());
    /** What the first session sent while offline, and its end. */
    static final List<String> FIRST_SESSION_FAILED = List.of("goal", "app_entered_bg", "session_stopped");
    /** The shout-outs on screen offline, before the tap + 10 x after it. */
    static int shownOffline;
    static List<BackendStandIn.Record> receivedBackOnline;

    @Before
    public void runSessions() throws Exception {
        if (firstSession != null) return;
        int port = backend.getPort();
        relaunch(port);
        ActivityController<ExampleActivity> screen = Robolectric.buildActivity(ExampleActivity.class).setup();
        View root = screen.get().getWindow().getDecorView();
        runUntil(() -> ExampleActivity.heard.contains("presented 201") && !shown(root, PromotionView2.class).isEmpty(), 20000);
        backend.stop();
        ABBI.dismissCampaign();
        tapLogin(screen.get());
        runUntil(() -> ExampleActivity.heard.contains("event goal"), 10000);
        firstSession = UserData.getInstance().getSessionId();
        run(3000);
        screen.pause().stop();
        run(1000);
        // the app is started anew, offline
        relaunch(port);
        screen.start().resume();
        run(3000);
        offlineSession = UserData.getInstance().getSessionId();
        shownOffline = shown(root, PromotionView2.class).size();
        tapLogin(screen.get());
        runUntil(() -> shown(root, PromotionView2.class).size() > 0, 5000);
        shownOffline += 10 * shown(root, PromotionView2.class).size();
        screen.pause().stop();
        // and once more with the network back
        backend = BackendStandIn.start(Paths.get("stubs", "backend", "data"), port, Files.createTempDirectory("records"));
        relaunch(port);
        screen.start().resume();
        // the offline session's failed events and its session_stopped, sent once the network is back
        runUntil(() -> typesOf(firstSession).containsAll(FIRST_SESSION_FAILED)
                && typesOf(offlineSession).containsAll(dispatchedIn(offlineSession)), 30000);
        receivedBackOnline = backend.getReceived("events");
    }

    private void relaunch(int port) {
        ABBI.stop();
        ExampleActivity.heard.clear();
        startSdk("http://127.0.0.1:" + port);
        ABBI.setWMAnalyticsListener((type, event) -> dispatched.add(event));
    }

    /** The types of the events of the given session that reached the backend, in order. */
    private static List<String> typesOf(String session) {
        return backend.getReceived("events").stream().map(BackendStandIn.Record::bodyMap)
                .filter(e -> session.equals(e.get("session_id"))).map(e -> (String) e.get("type"))
                .collect(Collectors.toList());
    }

    private static List<String> dispatchedIn(String session) {
        synchronized (dispatched) {
            return dispatched.stream().filter(e -> session.equals(e.optString("session_id")))
                    .map(e -> e.optString("type")).collect(Collectors.toList());
        }
    }

    @Test
    public void b2_offlineStartShowsTheCampaignsKeptFromTheLastOnlineStart() {
        // 201 was seen up to its cap online; 203 waits for the tap on the login button
        assertEquals(10, shownOffline);
    }

    @Test
    public void b27_eventsThatFailedAreKeptAndSentWhenTheNetworkIsBack() {
        // the first session lost the network before its goal and ended (ABBI.stop) while offline
        List<String> first = typesOf(firstSession);
        assertTrue(first.toString(), first.containsAll(FIRST_SESSION_FAILED));
        // login_tapped and login_used, each once
        assertEquals(2, first.stream().filter("goal"::equals).count());
        // every event of the offline session, and its end once the network was back
        List<String> offline = typesOf(offlineSession);
        assertTrue(offline + " of " + dispatchedIn(offlineSession), offline.containsAll(List.of("promo_imp", "session_stopped"))
                && offline.containsAll(dispatchedIn(offlineSession)));
    }

    @Test
    public void b27_eventsHandedOutFromMemoryAreNotKeptAgainWhenStoredBeforeTheReply() throws Exception {
        DeviceInfo events = new DeviceInfo(7, 10, 100);
        assertTrue("the stored events were all sent", runUntil(() -> events.readBatches().isEmpty(), 10000));
        events.attachEvent(new JSONObject().put("type", "goal"));
        JSONArray sending = events.getStoredEvents();
        events.clear(); // the app goes to the background before the server replies
        events.reset(); // the server took the batch
        assertEquals(1, sending.length());
        assertNull("sent again", events.getStoredEvents());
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
