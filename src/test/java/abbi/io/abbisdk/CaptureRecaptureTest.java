/*
 * Opens CAPTURED ITEMS, picks the screen 8101 in the second list and returns to the host, which
 * must send a PUT capture for that id from ExampleActivity, upload under path 8101 and show the
 * menu again.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertTrue;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** C18: recapture on a row of the SCREENS tab captures that screen again from the app's screen. */
public class CaptureRecaptureTest extends CaptureAdminBase {

    @Test
    public void c18SavesTheChosenScreenAgainFromTheAppScreen() {
        signIn();
        menu("CAPTURED ITEMS");
        ActivityController<WMPromotionsActivity> items = open(WMPromotionsActivity.class);
        // Index 1 is the screens list, the second ListView shown.
        pick(shown(items.get().getWindow().getDecorView(), ListView.class).get(1), "8101");
        close(items);

        assertTrue(runUntil(() -> !received("captures").isEmpty(), 5000));
        String capture = received("captures").get(0);
        // PUT with the existing id 8101 means the saved capture is updated, not added.
        assertTrue(capture, capture.contains("\"method\":\"PUT\"") && capture.contains("\"id\":\"8101\"")
                && capture.contains("\"screen\":\"ExampleActivity\""));
        assertTrue(received("uploads").get(0).contains("\"path\":\"8101\""));
        assertTrue(runUntil(() -> screen() instanceof PowerModeMenu, 3000));
    }
}
