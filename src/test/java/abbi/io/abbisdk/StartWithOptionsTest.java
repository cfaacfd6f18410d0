/*
 * Starts the SDK once per class with options set before the start: gateway, QA application type,
 * listeners, an event filter, a user id, a language and a starting campaign. It then builds an
 * activity and waits until campaign 103 has been presented and a promo_imp event has been heard.
 * The tests read what the backend recorded and the shared list the two listeners fill. The static
 * activity guards the one-time start and is what the view checks inspect.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import abbi.io.abbisdk.info.WMCampaignInfo;

import android.app.Activity;
import android.widget.TextView;

import backend.BackendStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A3: ABBI.start(WMStartOptions) with an Application and the options it applies before the start:
 * A4 proxy gateway (mode ALL) and A19 application type QA, A8 starting campaign, A11 user id,
 * A14 language, A16 event filter, A17/A18 listeners.
 */
public class StartWithOptionsTest extends HostTestBase {
    /**
     * Filled from SDK threads by both listeners, hence synchronized; entries are "presented id" or
     * "event type".
     */
    static final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    // The options hold their listeners weakly: these keep them alive.
    static final ABBI.WMCampaignInfoListener info = new ABBI.WMCampaignInfoListener() {
        @Override
        public void onCampaignAction(WMCampaignInfo campaign, String type, String[] args, ABBI.WMCampaignActionListener l) {
        }

        @Override
        public void onCampaignDismissed(WMCampaignInfo campaign) {
        }

        @Override
        public void onCampaignPresented(WMCampaignInfo campaign) {
            heard.add("presented " + campaign.getCampaignId());
        }
    };
    static final WMListeners.WMAnalyticsListener analytics = (type, event) -> heard.add("event " + type);
    /**
     * Set after the start, so a non-null value means the SDK has already been started.
     */
    static Activity screen;

    @Before
    public void start() {
        if (screen != null) return;
        WMStartOptions options = new WMStartOptions("test-app-key", "test-app-secret", RuntimeEnvironment.getApplication());
        options.setProxyGatewayURL(backend.getBaseUrl() + "/gateway");
        // The QA type sends traffic to QA hosts, which a4_a19 reads from the gateway request
        // bodies.
        options.setApplicationType(ABBIFlags.QA);
        options.setCampaignInfoListener(info);
        options.setAnalyticsListener(analytics);
        // view_transition events are filtered out: a11_a16_a18 expects them neither sent nor
        // heard.
        options.setEventFilters(List.of("view_transition"));
        options.setUserId("u-42");
        options.setLanguage("French");
        // Campaign 103 is expected to be fetched before any other promotion and shown as a
        // PromotionView6.
        options.setStartingCampaignId("103");
        ABBI.start(options);
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The result is ignored; a test whose expectation was not reached within 15000 ms fails on
        // its own assertions.
        runUntil(() -> heard.contains("presented 103") && heard.contains("event promo_imp"), 15000);
    }

    private List<BackendStandIn.Record> requests(String path) {
        // Returns the recorded requests with exactly this path, in arrival order.
        return backend.getReceived("requests").stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    @Test
    public void a8_startingCampaignIsFetchedFirstAndShown() {
        // Keeps only the promotion paths, in arrival order, so the first is the one fetched first.
        List<String> campaigns = backend.getReceived("requests").stream().map(r -> r.path)
                .filter(p -> p.startsWith("/api/promotions")).collect(Collectors.toList());
        assertEquals("/api/promotions/103", campaigns.get(0));
        assertFalse(shown(screen.getWindow().getDecorView(), PromotionView6.class).isEmpty());
        assertTrue(heard.contains("presented 103"));
    }

    @Test
    public void a4_a19_requestsGoThroughTheGatewayToQaHosts() {
        assertTrue(String.valueOf(requests("/api/apps").get(0).body).startsWith("https://qa-rtapi."));
        assertTrue(String.valueOf(requests("/api/events").get(0).body).startsWith("https://qa-stats."));
    }

    @Test
    public void a11_a16_a18_eventsCarryTheUserIdAndSkipFilteredTypes() {
        List<BackendStandIn.Record> events = backend.getReceived("events");
        assertFalse(events.isEmpty());
        // Every recorded event carries the user id "u-42" set in the options.
        assertTrue(events.stream().allMatch(e -> "u-42".equals(e.bodyMap().get("user_id"))));
        assertTrue(events.stream().noneMatch(e -> "view_transition".equals(e.bodyMap().get("type"))));
        assertFalse(heard.contains("event view_transition"));
    }

    @Test
    public void a14_contentComesInTheChosenLanguage() {
        assertFalse(requests("/api/translations/2").isEmpty());
        // The French translation of the campaign text must be on screen, not just requested.
        assertTrue(shown(screen.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals("Que pensez-vous de l'application ?")));
    }
}
