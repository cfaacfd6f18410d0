package abbi.io.abbisdk;

/**
 * The power-mode session: the signed-in admin's settings, the floating overlay (bubble, status
 * label, capture layer) and the one power-mode screen that currently receives touches, broadcasts
 * and bubble taps. Screens move on with SdkHostController.launchPromotionFlow, which lands in
 * navigate().
 */
public class ActivityHost {
    public final PowerModeUser settings = new PowerModeUser();
    public WalkMeOverlay overlay;
    public SdkHostController currentScreen;
    /**
     * True while the overlay is shown, from the first admin screen until dismissHost or resetHost.
     */
    public volatile boolean active;

    /**
     * The admin's login data (token, app id, urls, roles) of the current session.
     */
    public PowerModeUser getSettings() {
        return settings;
    }

    /**
     * Null until the first admin screen is shown.
     */
    public WalkMeOverlay getOverlay() {
        return overlay;
    }

    public boolean isActive() {
        return active;
    }

    public SdkHostController getCurrentScreen() {
        return currentScreen;
    }

    /**
     * The previous screen stops listening before the next one starts, so only one screen reacts at
     * a time. Screens that stand for an admin state bring the overlay up and take its bubble taps.
     */
    public synchronized void navigate(SdkHostController screen) {
        if (screen == null) {
            return;
        }
        SdkHostController previous = currentScreen;
        currentScreen = screen;
        if (previous != null && previous != screen) {
            previous.unregisterListeners();
        }

        int state = screen.getPowerModeState();
        PowerModeManager.getInstance().setState(state);
        if (state != PowerModeManager.STATE_OFF) {
            activate();
            overlay.setActionListener(screen);
        }
        screen.registerPromotionListener();
    }

    /**
     * Builds the overlay on first use, or attaches it again to the current activity.
     */
    public synchronized void activate() {
        if (overlay == null) {
            overlay = new WalkMeOverlay();
        } else if (!active) {
            overlay.refreshLayout();
        }
        active = true;
    }

    /**
     * Hides the overlay and leaves the end-user state; the current screen keeps listening for the
     * hold gesture.
     */
    public synchronized void dismissHost() {
        active = false;
        PowerModeManager.getInstance().setState(PowerModeManager.STATE_OFF);
        if (overlay != null) {
            overlay.setActionListener(null);
            overlay.setPreciseCaptureListener2(null);
            overlay.tryCloseDialog();
            overlay.resetViews();
        }
    }

    /**
     * Leaving power mode signs the admin out: the stored token is cleared, so the entry screen
     * that follows does not sign in again with it.
     */
    public void resetHost() {
        settings.clearToken();
        dismissHost();
    }

    /**
     * Ends the host for good (SDK stop or restart); the stored token stays for the next start.
     */
    public synchronized void close() {
        if (currentScreen != null) {
            currentScreen.unregisterListeners();
            currentScreen = null;
        }
        dismissHost();
        if (overlay != null) {
            BroadcastRegistry.getInstance().unregister(overlay);
            overlay = null;
        }
    }
}
