/*
 * Covers entering and leaving power mode on the example host: the multi-finger hold that opens the
 * login dialog, sign-in against the backend, a stored session being restored, the bubble and its
 * panel menu, and exit. Each test calls startHost, which leaves any power-mode screen an earlier
 * test left open, and then signs in through the four-finger hold. loginShown reads the current
 * screen and the latest dialog. whoAmI counts the identity requests the backend recorded, so a
 * step is measured as a difference.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

/** C1 enter power mode and restore the session, C2 sign-in, C3/C3a menu and bubble, C4 exit. */
public class PowerModeEntryTest extends PowerModeTestBase {

    /**
     * Login counts as shown only when the current screen is an ExitEvent and an AlertDialog is
     * still showing, since dialog() returns null for a dismissed one.
     */
    private static boolean loginShown() {
        return screen() instanceof ExitEvent && dialog() != null;
    }

    private static long whoAmI() {
        return backend.getReceived("requests").stream().filter(r -> r.path.startsWith("/api/private/whoAmI/")).count();
    }

    @Test
    public void c1HoldOfTheConfiguredFingersForTheConfiguredTimeAsksForTheSignIn() {
        startHost();
        // Only four fingers held at least the configured time open the login: three fingers for
        // 2.5 s and four for 1 s leave none, while four for 2.5 s open it.
        hold(host, 3, 2500);
        assertFalse("3 fingers are not the app's 4", loginShown());
        hold(host, 4, 1000);
        assertFalse("lifted before the app's 2 s", loginShown());
        hold(host, 4, 2500);
        assertTrue(loginShown());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Power Mode Login"));
    }

    @Test
    public void c2SignInRefusesAWrongPasswordAndSignsTheAdminIn() {
        startHost();
        // Logins are counted before the attempts because the backend's records last across the
        // tests of the class. Each of the two attempts adds one.
        int logins = backend.getReceived("logins").size();
        logIn("admin@example.com", "wrong-password");
        assertTrue(loginShown());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Wrong email or password"));
        assertFalse(PowerModeManager.getInstance().isPowerModeOn());
        // A refused sign-in stores no token, so there is nothing to restore later.
        assertNull(new PowerModeUser().loadStoredToken());

        AlertDialog again = dialog();
        // The same dialog stays open after the error, so only the second EditText, the password,
        // is retyped before submitting again.
        shown(again.getWindow().getDecorView(), android.widget.EditText.class).get(1).setText("admin-password");
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> screen() instanceof PowerModeMenu, 5000));
        assertEquals(PowerModeManager.STATE_ACTIVE, PowerModeManager.getInstance().state);
        assertNotNull(new PowerModeUser().loadStoredToken());
        assertTrue(bubble().getMainBubbleView().isShown());
        assertTrue("debug logs on in power mode", SdkLogger.debugEnabled);
        assertEquals("both went to the stand-in", logins + 2, backend.getReceived("logins").size());
    }

    @Test
    public void c1AStoredSessionIsRestoredAtTheNextStartWithoutSignIn() {
        startHost();
        logIn("admin@example.com", "admin-password");
        long asked = whoAmI();
        // Reset then start restarts power mode without a new sign-in. The stored token costs
        // exactly one identity request, and the menu comes back.
        PowerModeManager.getInstance().reset();
        PowerModeManager.getInstance().start();
        assertTrue(runUntil(() -> screen() instanceof PowerModeMenu, 5000));
        assertEquals(asked + 1, whoAmI());
        assertTrue(bubble().isShown());
    }

    @Test
    public void c3BubbleOpensThePanelMenuAfterTheRolesAndClosesIt() {
        startHost();
        logIn("admin@example.com", "admin-password");
        tapBubble();
        View decor = host.getWindow().getDecorView();
        PowerModePanel panel = shown(decor, PowerModePanel.class).get(0);
        assertTrue(texts(panel).contains("POWER MODE|"));
        assertTrue(texts(panel).contains("NEW CAPTURE|CAPTURED ITEMS|PREVIEW & EDIT|SIMULATE|"));
        assertTrue(((View) textView(panel, "NEW CAPTURE").getParent()).hasOnClickListeners());
        click(panel, "X");
        run(1000);
        assertFalse(panel.isShown());
        assertTrue(bubble().getMainBubbleView().isShown());
    }

    @Test
    public void c3aTheBubbleIsDraggedAwayWithoutOpeningTheMenu() {
        startHost();
        logIn("admin@example.com", "admin-password");
        View main = bubble().getMainBubbleView();
        int[] at = new int[2];
        main.getLocationInWindow(at);
        // The centre is taken in window coordinates, matching the decor view that receives the
        // events.
        float x = at[0] + main.getWidth() / 2f;
        float y = at[1] + main.getHeight() / 2f;
        float startY = bubble().getY();
        long now = SystemClock.uptimeMillis();
        View window = host.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A move of 300 px between down and up makes this a drag: the bubble follows it to within
        // 1 px and no panel opens, while a plain tap afterwards still opens it.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y + 300, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y + 300, 0));
        run(500);
        assertEquals(startY + 300, bubble().getY(), 1);
        assertTrue(shown(window, PowerModePanel.class).isEmpty());
        tapBubble();
        assertFalse(shown(window, PowerModePanel.class).isEmpty());
    }

    @Test
    public void c3AnAdminWithoutEditRightsGetsPreviewOnlyAndNoCapture() {
        startHost();
        logIn("viewer@example.com", "viewer-password");
        tapBubble();
        PowerModePanel panel = shown(host.getWindow().getDecorView(), PowerModePanel.class).get(0);
        assertTrue(texts(panel).contains("|PREVIEW|SIMULATE|"));
        // Without edit rights the NEW CAPTURE text is still shown, but its row has no click
        // listener.
        assertFalse(((View) textView(panel, "NEW CAPTURE").getParent()).hasOnClickListeners());
    }

    @Test
    public void c4ExitPowerModeTakesTheBubbleAwayAndSignsOut() {
        startHost();
        logIn("admin@example.com", "admin-password");
        tapBubble();
        click(host.getWindow().getDecorView(), "EXIT POWER MODE");
        run(1000);
        assertFalse(PowerModeManager.getInstance().isPowerModeOn());
        // After exit no bubble layout is left in the host window and the stored token is gone.
        assertTrue(shown(host.getWindow().getDecorView(), BubbleLayout.class).isEmpty());
        assertNull(new PowerModeUser().loadStoredToken());
        // Signed out: the next start does not come back to the menu.
        PowerModeManager.getInstance().reset();
        // Restarting with no token lands on the presenter screen and not on the menu.
        PowerModeManager.getInstance().start();
        run(2000);
        assertTrue(screen() instanceof PowerModePresenter);
        assertFalse(PowerModeManager.getInstance().isPowerModeOn());
    }
}
