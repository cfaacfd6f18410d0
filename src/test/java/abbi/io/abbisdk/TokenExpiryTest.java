package abbi.io.abbisdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;

/** C25: an admin call answered 403 (the admin's token expired) ends the session and asks to log in again. */
public class TokenExpiryTest extends CaptureAdminBase {

    @Test
    public void c25ResetsPowerModeAndOffersToLogInAgain() {
        signIn();
        backend.expireAdminTokens();
        menu("CAPTURED ITEMS");

        assertTrue(runUntil(() -> dialog().isShowing()
                && texts(dialog().getWindow().getDecorView()).contains("Token Expired"), 5000));
        assertTrue(screen() instanceof PowerModePresenter);
        assertNull(PowerModeManager.getInstance().getHost().getSettings().loadStoredToken());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> screen() instanceof ExitEvent
                && texts(dialog().getWindow().getDecorView()).contains("Power Mode Login"), 3000));
    }
}
