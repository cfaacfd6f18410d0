/*
 * Runs one long scenario on a plain Activity, with the SDK started through a gateway on the
 * backend. The listeners write into the two shared lists, and every step then waits with runUntil
 * until the screen and the lists agree before the next call. Attributes are set before the first
 * trigger, so the first presented info carries them. The presented list is read by index in
 * trigger order, so 0, 1 and 2 are the first, second and third shown campaigns.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import abbi.io.abbisdk.info.WMCampaignInfo;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The public calls that act on campaigns on screen (app api-app-key: shout-out 201 with the
 * trigger key "hello"): A7 trigger with and without deep link, and after two restarts close
 * together; A9 dismiss by API and by the Back key, A13 private attributes set and cleared (A12
 * public ones beside them) as the campaign info carries them, A17/A18 listeners set through ABBI.
 * One test: Robolectric resets the main looper, which drives the campaigns, between the tests of
 * a class.
 */
public class CampaignCallsTest extends HostTestBase {
    /**
     * Holds "dismissed <id>" lines from the campaign listener and "<type> <clk_type>" lines from
     * the analytics listener. The checks only use contains, so order and repeats don't matter; the
     * synchronized wrapper gives the listeners' adds and the polling lambdas' reads one lock.
     */
    final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every presented campaign, in the order shown; waitForCampaign reads it by index.
     */
    final List<WMCampaignInfo> presented = Collections.synchronizedList(new ArrayList<>());
    Activity screen;

    /**
     * True while at least one PromotionView2 is found under the decor view; calling it before
     * screen is set throws NullPointerException.
     */
    private boolean onScreen() {
        return !shown(screen.getWindow().getDecorView(), PromotionView2.class).isEmpty();
    }

    /**
     * Waits up to 10 s for a campaign view and for more than before presentations, then returns
     * the one at index before; for example, before = 1 returns the second. A timeout fails the
     * test through the assert.
     */
    private WMCampaignInfo waitForCampaign(int before) {
        assertTrue(runUntil(() -> onScreen() && presented.size() > before, 10000));
        return presented.get(before);
    }

    @Test
    public void a7_a9_a12_a13_a17_a18_triggeredCampaignsShowAndGo() {
        // The gateway on the backend base URL is what lets the last step find the restart's
        // queries in backend.getReceived.
        WMStartOptions options = new WMStartOptions("api-app-key", "api-app-secret", RuntimeEnvironment.getApplication());
        options.setProxyGatewayURL(backend.getBaseUrl() + "/gateway");
        ABBI.start(options);
        ABBI.setCampaignInfoListener(new ABBI.WMCampaignInfoListener() {
            @Override
            public void onCampaignAction(WMCampaignInfo campaign, String type, String[] args, ABBI.WMCampaignActionListener l) {
            }

            @Override
            public void onCampaignDismissed(WMCampaignInfo campaign) {
                heard.add("dismissed " + campaign.getCampaignId());
            }

            @Override
            public void onCampaignPresented(WMCampaignInfo campaign) {
                presented.add(campaign);
            }
        });
        ABBI.setWMAnalyticsListener((type, event) -> heard.add(type + " " + event.optString("clk_type")));
        ABBI.setUserAttribute("plan", "gold");
        ABBI.setPrivateUserAttribute("secret", "s1");
        ABBI.setPrivateUserAttributes(Map.of("pin", "42"));
        // Triggered before the campaigns are in: kept until they are.
        ABBI.trigger("hello");
        // The activity is built only after the trigger, so the kept trigger must fire once both
        // the campaigns and a screen exist.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        WMCampaignInfo info = waitForCampaign(0);
        assertEquals("201", info.getCampaignId());
        // Public attributes come back as user attributes, while the single private one and the
        // private map are merged into the session attributes.
        assertEquals(Map.of("plan", "gold"), info.getUserAttributes());
        assertEquals(Map.of("secret", "s1", "pin", "42"), info.getSessionAttributes());
        ABBI.dismissCampaign();
        // A dismiss by API must remove the view and also report a cancel click along with the
        // dismissal.
        assertTrue(runUntil(() -> !onScreen() && heard.contains("dismissed 201") && heard.contains("promo_clk abbi://cancel"), 5000));

        ABBI.clearPrivateUserAttributes();
        ABBI.trigger("hello", "myapp://deep/link");
        // After clearPrivateUserAttributes, the second campaign carries no session attributes.
        assertTrue(waitForCampaign(1).getSessionAttributes().isEmpty());
        // Robolectric records the deep-link start instead of opening it, so the next started
        // intent's data is checked.
        assertEquals("myapp://deep/link",
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // A Back key-up sent through the window callback reaches the same path a real key press
        // would.
        screen.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(runUntil(() -> !onScreen(), 5000));

        // Two restarts close together (user-a to user-b to user-c): both campaign lists land on one
        // new store. Once both lists' campaigns are in, a trigger by key still shows the campaign.
        ABBI.setUserId("user-a");
        // The first user change must reach PromoStorage before the next two quick changes, so the
        // two restarts overlap with nothing before them.
        assertTrue(runUntil(() -> "user-a".equals(PromoStorage.getInstance().getUserId()), 5000));
        ABBI.setUserId("user-b");
        ABBI.setUserId("user-c");
        // store can be null while a restart swaps it; a fetchedCounter of 2 shows that both lists
        // landed on the one store.
        assertTrue(runUntil(() -> {
            PromotionManager2 store = PromotionManager.getInstance().store;
            return store != null && store.fetchedCounter.get() == 2;
        }, 10000));
        ABBI.trigger("hello");
        assertEquals("201", waitForCampaign(2).getCampaignId());

        // A user id with a space reaches the backend as it is in the GET queries of the restart.
        ABBI.setUserId("Ann Lee");
        // The user id taken from the request's query map must equal the id exactly, space
        // included.
        assertTrue(runUntil(() -> backend.getReceived("requests").stream()
                .anyMatch(r -> "Ann Lee".equals(r.query.get("user_id"))), 10000));
    }
}
