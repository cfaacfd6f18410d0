/*
 * Records a smart walk-thru capture from start to end. It opens NEW CAPTURE, picks the smart
 * option, taps the host's login button, confirms with the record button, taps inside the selection
 * again, and saves by tapping the bubble. status polls the host window for a status line. The
 * saved capture is read back from the backend's records as an SWT whose one step names the login
 * button.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import backend.BackendStandIn;

import java.util.List;

import org.junit.Test;

/** C13: NEW CAPTURE, "Capture Smart Walk-Thru": the tapped elements become the steps sent to the console. */
public class PowerModeSmartCaptureTest extends PowerModeTestBase {

    private boolean status(String text) {
        // Wrapping the text in separators makes it match one whole text view rather than part of a
        // longer text.
        return runUntil(() -> texts(host.getWindow().getDecorView()).contains("|" + text + "|"), 3000);
    }

    @Test
    public void c13TappedElementsAreRecordedAndSentAsASmartWalkThru() {
        startHost();
        logIn("admin@example.com", "admin-password");
        tapBubble();
        click(host.getWindow().getDecorView(), "NEW CAPTURE");
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Capture|Capture Screen|Capture Element|Capture Smart Walk-Thru|"));
        choose("Capture Smart Walk-Thru");
        assertTrue(status("Capturing Smart Walk-Thru"));
        // The bubble serves as the save button and stays disabled until at least one step is
        // recorded.
        assertFalse("nothing to save yet", bubble().getMainBubbleView().isEnabled());

        View login = host.findViewById(R.id.login_button);
        tap(login);
        View record = (View) bubble().getPreciseCaptureButtonsLayout().buttons.get(PreciseCaptureView.vKey);
        assertTrue(runUntil(record::isShown, 3000));
        tap(record);
        assertTrue(status("Interact within selection to continue"));
        tap(login);
        assertTrue(status("Capturing Smart Walk-Thru"));
        assertTrue(bubble().getMainBubbleView().isEnabled());

        // Index of the next capture record, so the new one is read by position even when earlier
        // tests in the class sent captures.
        int before = backend.getReceived("captures").size();
        tapBubble();
        assertTrue(runUntil(() -> backend.getReceived("captures").size() > before, 5000));
        BackendStandIn.Record sent = backend.getReceived("captures").get(before);
        assertEquals("/api/private/apps/5002/promotions", sent.path);
        assertEquals("SWT", sent.bodyMap().get("type"));
        List<?> steps = (List<?>) sent.bodyMap().get("steps");
        assertEquals(1, steps.size());
        assertTrue(steps.get(0).toString().contains("login_button"));
        assertTrue(runUntil(() -> screen() instanceof PowerModeMenu, 5000));
    }
}
