/*
 * Starts the SDK once per class from an activity that is already resumed, with a self-hosted URL
 * and the proxy gateway in analytics mode. It then waits until a PromotionView2 is shown on that
 * activity and at least one event has reached the backend. The static activity both guards the
 * one-time start and is what the tests inspect.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.BackendStandIn;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A2: the SDK started from an activity that is already on screen (through WMStartOptions'
 * activity form, which joins SdkCore.startSdkWithActivity) takes that activity as the current
 * screen. A4: self-hosted URL with the proxy gateway in analytics mode.
 */
public class StartFromActivityTest extends HostTestBase {
    static Activity screen;

    @Before
    public void start() {
        if (screen != null) return;
        // setup() takes the activity through create, start and resume before the SDK starts, so it
        // is already on screen.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        WMStartOptions options = new WMStartOptions("test-app-key", "test-app-secret", screen);
        options.setSelfHostedURL(backend.getBaseUrl());
        options.setProxyGatewayURL(backend.getBaseUrl() + "/gateway");
        options.setProxyGatewayMode(WMProxyOptionMode.WM_PROXY_OPTION_MODE_ANALYTICS);
        ABBI.start(options);
        runUntil(() -> !shown(screen.getWindow().getDecorView(), PromotionView2.class).isEmpty()
                && !backend.getReceived("events").isEmpty(), 15000);
    }

    @Test
    public void a2_theResumedActivityGetsTheCampaign() {
        assertFalse(shown(screen.getWindow().getDecorView(), PromotionView2.class).isEmpty());
    }

    @Test
    public void a4_onlyAnalyticsGoThroughTheGateway() {
        List<BackendStandIn.Record> requests = backend.getReceived("requests");
        // Gateway requests carry their target URL as the body, so a null body on the first
        // /api/apps request shows it did not go through the gateway.
        assertNull(requests.stream().filter(r -> r.path.equals("/api/apps")).findFirst().get().body);
        List<BackendStandIn.Record> events = requests.stream().filter(r -> r.path.equals("/api/events")).collect(Collectors.toList());
        assertFalse(events.isEmpty());
        // Every /api/events request carries a stats host URL as its body, so every analytics
        // request went through the gateway.
        assertTrue(events.stream().allMatch(r -> String.valueOf(r.body).startsWith("https://stats.")));
    }
}
