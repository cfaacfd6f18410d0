package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A5: ABBI.stop() removes the campaign, reports the session's end and ignores later calls until a new start. */
public class StopTest extends HostTestBase {
    final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    final WMListeners.WMAnalyticsListener analytics = (type, event) -> heard.add(type);
    Activity screen;

    private boolean onScreen() {
        return !shown(screen.getWindow().getDecorView(), PromotionView2.class).isEmpty();
    }

    private long configs() {
        return backend.getReceived("requests").stream().filter(r -> r.path.equals("/api/apps")).count();
    }

    private void start() {
        WMStartOptions options = new WMStartOptions("test-app-key", "test-app-secret", RuntimeEnvironment.getApplication());
        options.setProxyGatewayURL(backend.getBaseUrl() + "/gateway");
        options.setAnalyticsListener(analytics);
        ABBI.start(options);
    }

    @Test
    public void a5_stopRemovesTheCampaignAndIgnoresCallsUntilStartedAgain() {
        start();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(runUntil(this::onScreen, 15000));

        ABBI.stop();
        assertTrue(runUntil(() -> !onScreen(), 5000));
        assertTrue(heard.contains("session_stopped"));
        assertTrue(runUntil(() -> backend.getReceived("events").stream()
                .anyMatch(e -> "session_stopped".equals(e.bodyMap().get("type"))), 5000));
        long configs = configs();
        ABBI.restart();
        run(2000);
        assertEquals(configs, configs());

        start();
        assertTrue(runUntil(() -> configs() > configs && heard.contains("session_started"), 10000));
    }
}
