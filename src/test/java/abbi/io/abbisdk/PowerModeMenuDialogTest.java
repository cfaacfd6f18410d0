/*
 * Signs in, shows an app dialog over the host and tells the host window it lost focus, after which
 * the power-mode bubble is expected on the dialog's window. Tapping the bubble there opens a list
 * dialog of actions in place of the panel, and choosing its exit item turns power mode off.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;

/**
 * C3: over a dialog of the app the power-mode menu is an action dialog rather than the panel (a
 * class of its own: the window list the SDK reads is the first test's).
 */
public class PowerModeMenuDialogTest extends PowerModeTestBase {

    @Test
    public void c3OverADialogOfTheAppTheMenuIsAnActionDialog() {
        startHost();
        logIn("admin@example.com", "admin-password");
        AlertDialog app = new AlertDialog.Builder(host).setMessage("The app's own dialog").show();
        // Delivers the host window's focus loss straight to its callback. The test expects the
        // bubble on the dialog only after this signal.
        host.getWindow().getCallback().onWindowFocusChanged(false);
        run(1000);
        BubbleLayout bubble = PowerModeManager.getInstance().getHost().getOverlay().getBubbleView();
        assertTrue("the bubble moved onto the dialog", bubble.getRootView() == app.getWindow().getDecorView());
        tap(bubble.getMainBubbleView());
        run(500);
        // Uses startsWith, so further texts after the exit item are allowed.
        assertTrue(texts(dialog().getWindow().getDecorView()).startsWith(
                "What would you like to do?|Capture|Preview|Simulate|Captured Items|App Info|Exit Power Mode|"));
        choose("Exit Power Mode");
        assertFalse(PowerModeManager.getInstance().isPowerModeOn());
    }
}
