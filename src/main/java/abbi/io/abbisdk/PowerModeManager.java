/*
 * Keeps one instance, a host and a state integer. start and reset are synchronized around the
 * host. state is volatile and read without a lock by the query methods, so any thread sees the
 * latest setState. The queries group the states: STATE_EDIT counts as on, active, preview and
 * edit, while STATE_SIMULATE counts as on only.
 */
package abbi.io.abbisdk;

/**
 * Process-wide power-mode state. start() sets up the admin host and its first screen
 * (PowerModePresenter), which restores a stored admin session or waits for the multi-finger hold
 * that asks for a sign-in. Each screen the host navigates to reports the state it stands for
 * (SdkHostController.getPowerModeState()), and the checks below read that one state.
 */
public class PowerModeManager {
    /** No admin session: the SDK behaves as for any end user. */
    public static final int STATE_OFF = 0;
    /** Signed-in admin in the power-mode menus and capture screens. */
    public static final int STATE_ACTIVE = 1;
    /** A campaign is previewed from the power-mode list. */
    public static final int STATE_PREVIEW = 2;
    /** A previewed walk-thru is being edited. */
    public static final int STATE_EDIT = 3;
    /** A simulated end-user session runs after the app was relaunched for it. */
    public static final int STATE_SIMULATE = 4;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    public static final PowerModeManager INSTANCE = new PowerModeManager();

    public ActivityHost host;
    public volatile int state = STATE_OFF;

    public static PowerModeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the host once and opens its entry screen; a second call while a host exists does
     * nothing.
     */
    public synchronized void start() {
        if (host != null) {
            return;
        }
        // A failure while building the host or its first screen is logged, not thrown.
        try {
            host = new ActivityHost();
            host.navigate(new PowerModePresenter(host));
        } catch (Exception e) {
            SdkLogger.error("power mode start failed " + e.getMessage());
        }
    }

    /**
     * Drops the host and its screen and returns to the end-user state; the stored admin session is
     * kept, so the next start() can restore it.
     */
    public synchronized void reset() {
        if (host != null) {
            // The host is closed before the reference is cleared, so a later start() builds a
            // fresh one.
            host.close();
            host = null;
        }
        state = STATE_OFF;
    }

    public ActivityHost getHost() {
        return host;
    }

    /**
     * Power mode keeps the back key from the app; the current screen gets it instead.
     */
    public void onBackPressed() {
        // The host is read once into a local, so a reset on another thread cannot make it null
        // between the check and the call.
        ActivityHost current = host;
        if (current != null && current.getCurrentScreen() != null) {
            current.getCurrentScreen().onBackPressed();
        }
    }

    /**
     * Any int is stored; a value outside the constants would count as on and active in the checks
     * below.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * An admin session or a simulation is running.
     */
    public boolean isPowerModeOn() {
        // Example: STATE_SIMULATE (4) counts as on here but not as active.
        return state != STATE_OFF;
    }

    /**
     * Power mode proper: on, and not a simulation (a simulation plays campaigns as the end user
     * would see them).
     */
    public boolean isActive() {
        return state != STATE_OFF && state != STATE_SIMULATE;
    }

    public boolean isSimulateMode() {
        return state == STATE_SIMULATE;
    }

    /**
     * Editing a walk-thru replays it as a preview, so it counts as preview too.
     */
    public boolean isPreviewMode() {
        return state == STATE_PREVIEW || state == STATE_EDIT;
    }

    public boolean isEditState() {
        return state == STATE_EDIT;
    }
}
