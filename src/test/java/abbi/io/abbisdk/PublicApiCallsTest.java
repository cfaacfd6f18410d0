package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import backend.BackendStandIn;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Calls of the public API whose results the backend receives, on one SDK start (app api-app-key)
 * with every request through the stand-in's proxy gateway. They need no campaign on screen:
 * Robolectric resets the main looper and the Application between the tests of a class, while the
 * SDK's singletons and threads go on (campaigns on screen: CampaignCallsTest).
 */
public class PublicApiCallsTest extends HostTestBase {
    /**
     * The Application of the one SDK start; a20 checks that the SDK keeps returning it.
     */
    static Application first;

    @Before
    public void start() {
        if (first != null) return;
        first = RuntimeEnvironment.getApplication();
        WMStartOptions options = new WMStartOptions("api-app-key", "api-app-secret", first);
        options.setProxyGatewayURL(backend.getBaseUrl() + "/gateway");
        ABBI.start(options);
        Robolectric.buildActivity(Activity.class).setup();
        runUntil(() -> PromotionManager.getInstance().isStoreReady(), 15000);
    }

    private long count(String path) {
        return backend.getReceived("requests").stream().filter(r -> r.path.equals(path)).count();
    }

    private List<Map<String, Object>> events(String type) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (BackendStandIn.Record r : backend.getReceived("events")) {
            if (type.equals(r.bodyMap().get("type"))) found.add(r.bodyMap());
        }
        return found;
    }

    @Test
    public void a10_goalIsSentWithItsParametersAndAnEmptyOneIsDropped() {
        // The empty goal is dropped, so exactly one goal arrives: "bought", with trigger "API" and
        // its parameters under "__attributes__".
        ABBI.sendGoal("", null);
        ABBI.sendGoal("bought", Map.of("sum", "3"));
        assertTrue(runUntil(() -> !events("goal").isEmpty(), 5000));
        Map<String, Object> goal = events("goal").get(0);
        assertEquals(1, events("goal").size());
        assertEquals("bought", goal.get("goal_id"));
        assertEquals("API", goal.get("trigger"));
        assertEquals(Map.of("sum", "3"), goal.get("__attributes__"));
    }

    @Test
    public void a10_aPostAnsweredWithCreatedSucceeds() throws Exception {
        // Port 0 lets the system pick a free loopback port; the server answers every path with 201
        // and {"id":7}.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"id\":7}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        List<Object> outcome = new ArrayList<>();
        try {
            // doInBackground runs on this thread, so outcome is filled when it returns; [7] shows
            // that a 201 answer reaches onSuccess.
            new NetworkTask(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/api/goals"), null, new JSONObject(),
                    HttpMethod.POST, false, null, new ResultCallback() {
                @Override public void onSuccess(JSONObject response, Map<String, String> headers) { outcome.add(response.optInt("id")); }
                @Override public void onFailure(JSONObject response, Error error) { outcome.add(error); }
            }).doInBackground();
        } finally {
            server.stop(0);
        }
        assertEquals(List.of(7), outcome);
    }

    @Test
    public void a12_userAttributesAreUploadedWithTheNextEvent() {
        // Both attribute calls end up in one "__attributes__" map on the users endpoint, uploaded
        // with the event that follows the screen-ID call.
        ABBI.setUserAttribute("plan", "gold");
        ABBI.setUserAttributes(Map.of("tier", 2L));
        ABBI.setScreenID("Plans");
        assertTrue(runUntil(() -> backend.getReceived("users").stream()
                .anyMatch(u -> Map.of("plan", "gold", "tier", 2L).equals(u.bodyMap().get("__attributes__"))), 5000));
    }

    @Test
    public void a15_screenIdNamesTheScreenOfTheNextViewTransition() {
        ABBI.setScreenID("Checkout(1)");
        // The parentheses of "Checkout(1)" arrive as brackets: "Checkout[1]".
        assertTrue(runUntil(() -> events("view_transition").stream().anyMatch(e -> "Checkout[1]".equals(e.get("to_view"))), 5000));
    }

    @Test
    public void a6_restartRefetchesTheAppDataButNotInTheFirst30Seconds() {
        // A session that began just now is under 30 seconds old, so this restart does not fetch
        // /api/apps again.
        UserData.getInstance().sessionStartTime = System.currentTimeMillis();
        long configs = count("/api/apps");
        ABBI.restart();
        run(2000);
        assertEquals(configs, count("/api/apps"));

        // The session clock is the wall clock, which the simulated time does not move.
        UserData.getInstance().sessionStartTime -= 31000;
        // Moved 31 s into the past, the session is old enough and this restart fetches /api/apps
        // once more.
        ABBI.restart();
        assertTrue(runUntil(() -> count("/api/apps") > configs && PromotionManager.getInstance().isStoreReady(), 10000));
    }

    @Test
    public void a14_languageChangeReloadsTheTranslationsOfThatLanguage() {
        ABBI.setLanguage("French");
        assertTrue(runUntil(() -> count("/api/translations/2") > 0 && PromotionManager.getInstance().isStoreReady(), 10000));
        // The session_started event then carries "French" in multi_lang.
        assertTrue(runUntil(() -> events("session_started").stream().anyMatch(e -> "French".equals(e.get("multi_lang"))), 5000));
    }

    @Test
    public void a19_theLogsFlagStartsTheSdkLogs() {
        ABBI.setFlag(ABBIFlags.LOGS.getValue());
        ABBI.setScreenID("Logged");
        assertTrue(runUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("setScreenID : Logged")), 3000));
    }

    @Test
    public void a20_theFirstApplicationStays() {
        // Setting a second Application leaves the first in place.
        ABBI.setApp(new Application());
        assertSame(first, ABBI.getApp());
    }
}
