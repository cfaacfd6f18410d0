package abbi.io.abbisdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import example.ExampleActivity;

import org.junit.Test;

/** A1: ABBI.start(key, secret, url, app) from the host loads the configuration and campaigns. */
public class StartWithApplicationTest extends HostTestBase {

    @Test
    public void startLoadsConfigurationAndCampaignsAndShowsOne() {
        ExampleActivity host = launchHost();
        assertTrue(runUntil(() -> !shown(host.getWindow().getDecorView(), PromotionView2.class).isEmpty(), 15000));
        assertFalse(backend.getReceived("requests").stream().noneMatch(r -> r.toJson().contains("/api/promotionsSelfHosted")));
        assertTrue(ExampleActivity.heard.contains("presented 101"));
    }
}
