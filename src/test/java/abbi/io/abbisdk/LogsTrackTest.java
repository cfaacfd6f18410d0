/*
 * Drives the App Info screen twice: the first visit starts log tracking, seen as the info screen
 * finishing itself and a stored flag set to true, and after a background and foreground round trip
 * the second visit offers sending, which must upload logs.txt, show the success toast and set the
 * flag back to false.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** C23: App Info's logs row starts tracking the SDK logs, and later sends them to support. */
public class LogsTrackTest extends CaptureAdminBase {

    @Test
    public void c23TracksTheLogsThenUploadsThem() {
        signIn();
        menu("APP INFO");
        ActivityController<WMPromotionsActivity> info = open(WMPromotionsActivity.class);
        click(info.get().getWindow().getDecorView(), "Track Logs");
        // Tapping the row finishes the info screen at once, so the close below only tears down an
        // activity that is already finishing.
        assertTrue(info.get().isFinishing());
        close(info);
        assertEquals(true, PromoStorage.getInstance().getRawValue("WalkMeUser", "debug_from_pm"));

        // The app goes to the background and back: the tracked lines are written to the log file.
        hostController.pause().stop();
        run(2000);
        hostController.restart().resume();
        run(1000);
        menu("APP INFO");
        info = open(WMPromotionsActivity.class);
        assertTrue(texts(info.get().getWindow().getDecorView()).contains("Send tracked logs to Acmeguide Support"));
        click(info.get().getWindow().getDecorView(), "Send Logs");
        close(info);

        // The upload does not happen on the test thread, so the test polls up to 5 s for a
        // recorded upload carrying both the logs path and the file name before it checks the toast
        // and the cleared flag.
        assertTrue(runUntil(() -> received("uploads").stream().anyMatch(upload ->
                upload.contains("/api/private/apps/5013/logs") && upload.contains("logs.txt")), 5000));
        assertEquals("Logs file was sent successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(false, PromoStorage.getInstance().getRawValue("WalkMeUser", "debug_from_pm"));
    }
}
