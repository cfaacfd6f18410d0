/*
 * Signs in to the capture admin and sets one public and one private user attribute. It then opens
 * APP INFO and checks the texts shown. Last, it opens the User Attributes row and checks its
 * contents.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** C21: APP INFO lists the app, device and session with three actions; C22: its User Attributes row. */
public class AppInfoTest extends CaptureAdminBase {

    @Test
    public void c21ShowsTheAppAndSessionThenC22TheUserAttributes() {
        signIn();
        // The attributes are set before the screen opens, so the User Attributes list has them to
        // show.
        ABBI.setUserAttribute("plan", "gold");
        ABBI.setPrivateUserAttribute("email", "user@example.com");
        menu("APP INFO");
        ActivityController<WMPromotionsActivity> info = open(WMPromotionsActivity.class);
        View screen = info.get().getWindow().getDecorView();
        assertTrue(texts(screen).toString(), texts(screen).containsAll(Arrays.asList("App key", "capture-app-key",
                "Environment", "SELF-HOSTED", "Logs Enabled", "Session ID", UserData.getInstance().getSessionId(),
                "User Attributes", "Acmeguide Logs", "Track Logs", "Sync app", "Sync", "App Info")));

        click(screen, "User Attributes");
        // The first six texts must come in this order: the public heading and its pair, then the
        // private heading and its pair.
        assertEquals(Arrays.asList("Public", "plan", "gold", "Private", "email", "user@example.com"),
                texts(screen).subList(0, 6));
    }
}
