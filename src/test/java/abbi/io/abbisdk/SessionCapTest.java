/*
 * Starts the SDK three times on the caps app, each time after ABBI.stop(), and records each
 * start's analytics event types in a list of its own. Each round waits for a promo impression and
 * dismisses it. It then gives the SDK five more seconds, in which a second static campaign would
 * show, before pausing and stopping the activity. The final loop requires exactly one promo_imp
 * per start.
 */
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
import org.robolectric.android.controller.ActivityController;

/**
 * B26's per-session cap on static campaigns (app caps-app-key: max_session_static_imps 1, static
 * shout-outs 401 with cap 2 and 402 without): a first start and two new ones, each after
 * ABBI.stop(), once the campaign contents are cached.
 */
public class SessionCapTest extends HostTestBase {
    /** The analytics events of each start, by type. */
    final List<List<String>> events = new ArrayList<>();

    @Test
    public void b26_oneStaticCampaignASessionOverNewStarts() {
        // One activity is reused: the first round builds it, and later rounds start and resume it
        // again.
        ActivityController<Activity> screen = null;
        for (int start = 0; start < 3; start++) {
            // Stopping at the top of every round, the first included, makes each round a fresh
            // start.
            ABBI.stop();
            // Synchronized because the analytics listener adds entries from SDK threads while the
            // test thread reads the list.
            List<String> heard = Collections.synchronizedList(new ArrayList<>());
            events.add(heard);
            WMStartOptions options = new WMStartOptions("caps-app-key", "caps-app-secret", RuntimeEnvironment.getApplication());
            options.setProxyGatewayURL(backend.getBaseUrl() + "/gateway");
            startBeforeHost(options);
            ABBI.setWMAnalyticsListener((type, event) -> heard.add(event.optString("type")));
            screen = screen == null ? Robolectric.buildActivity(Activity.class).setup() : screen.start().resume();
            assertTrue(runUntil(() -> heard.contains("promo_imp"), 20000));
            ABBI.dismissCampaign();
            // the loop decides again each (simulated) second; a second static campaign would show
            runUntil(() -> Collections.frequency(heard, "promo_imp") > 1, 5000);
            screen.pause().stop();
        }
        for (List<String> heard : events) {
            // The list itself is the failure message, showing every event type of the start that
            // broke the cap.
            assertEquals(heard.toString(), 1, Collections.frequency(heard, "promo_imp"));
        }
    }
}
