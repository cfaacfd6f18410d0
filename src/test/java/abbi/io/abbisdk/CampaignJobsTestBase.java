/*
 * Provides the shared start for the campaign-job tests. startSdk points both the self-hosted URL
 * and the gateway at one base URL, and startJobsApp starts once, launches the host and waits for
 * campaign 201. events() and tapLogin then read and drive the result, and the static host is the
 * guard that makes later starts return at once.
 */
package abbi.io.abbisdk;

import android.app.Activity;

import backend.BackendStandIn;
import example.ExampleActivity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK once per class with the app jobs-b-key of the stand-in's data folder (campaign 201
 * shows on the host's screen, 202 never, 203 once the login button was tapped), through the proxy
 * gateway so that events, users and logs reach the stand-in too, then launches the example host.
 */
public abstract class CampaignJobsTestBase extends HostTestBase {
    /**
     * Static, so it outlives each test instance and marks the start as done; nothing here resets
     * it.
     */
    protected static ExampleActivity host;

    /**
     * Starts the SDK with the jobs-b app and the stand-in at the given URL (also as proxy gateway).
     */
    protected void startSdk(String url) {
        WMStartOptions options = new WMStartOptions("jobs-b-key", "jobs-b-secret", RuntimeEnvironment.getApplication());
        options.setSelfHostedURL(url);
        options.setProxyGatewayURL(url + "/gateway");
        startBeforeHost(options);
    }

    /** Starts the SDK and the host unless this class did already; waits for campaign 201. */
    protected void startJobsApp() {
        if (host != null) return;
        startSdk(backend.getBaseUrl());
        host = launchHost();
        // The wait's result is not asserted, so tests that need 201 check for it again.
        runUntil(() -> ExampleActivity.heard.contains("presented 201"), 20000);
    }

    /** The events of the given type that the stand-in received, oldest first. */
    protected static List<Map<String, Object>> events(String type) {
        // Each record's body is turned into a map and kept when its type matches exactly, in the
        // order getReceived gives.
        return backend.getReceived("events").stream().map(BackendStandIn.Record::bodyMap)
                .filter(e -> type.equals(e.get("type"))).collect(Collectors.toList());
    }

    /** Taps the host's login button once the SDK sees it on screen and no campaign covers it. */
    protected void tapLogin(Activity screen) {
        // Waits until no PromotionView2 covers the screen and the expression says element 9001
        // exists; after 5 s it taps anyway, since the result is not checked.
        runUntil(() -> shown(screen.getWindow().getDecorView(), PromotionView2.class).isEmpty()
                && ExpressionEvaluator.evaluate("ELEMENT_IS_EXISTS('9001')").getResult(), 5000);
        tap(screen.findViewById(R.id.login_button));
    }
}
