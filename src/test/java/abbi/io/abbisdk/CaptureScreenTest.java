/*
 * Chooses screen capture from NEW CAPTURE and checks a POST capture of category view for
 * ExampleActivity, its upload under that screen's path, and the return to the menu.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** C14: NEW CAPTURE, "Capture Screen". */
public class CaptureScreenTest extends CaptureAdminBase {

    @Test
    public void c14SavesTheAppScreenWithItsScreenshotAndReturnsToTheMenu() {
        signIn();
        menu("NEW CAPTURE");
        choose("Capture Screen");

        assertTrue(runUntil(() -> !received("captures").isEmpty() && !received("uploads").isEmpty(), 5000));
        String capture = received("captures").get(0);
        assertTrue(capture, capture.contains("\"method\":\"POST\"") && capture.contains("\"category\":\"view\"")
                && capture.contains("\"screen\":\"ExampleActivity\""));
        assertTrue(received("uploads").get(0).contains("\"path\":\"ExampleActivity\""));
        assertTrue(runUntil(() -> screen() instanceof PowerModeMenu, 3000));
    }
}
