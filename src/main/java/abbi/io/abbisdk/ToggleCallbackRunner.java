package abbi.io.abbisdk;

public class ToggleCallbackRunner implements Runnable {
    public final KeyboardLayoutChecker parent;

    public ToggleCallbackRunner(KeyboardLayoutChecker parent) {
        this.parent = parent;
    }

    /**
     * Runs on the main thread; delivers the latest open state, not the one current when it was
     * posted.
     */
    public void run() {
        try {
            // Either value can be null after detach or before the first measurement, in which case
            // nothing is called.
            if (KeyboardUtils.getToggleListener(this.parent.owner) != null && KeyboardUtils.getOpenState(this.parent.owner) != null) {
                KeyboardUtils.getToggleListener(this.parent.owner).onToggleSoftKeyboard(KeyboardUtils.getOpenState(this.parent.owner).get());
            }
        } catch (Exception ex) {
            SdkLogger.error("failed to call to onToggleSoftKeyboard " + ex.getMessage());
        }

    }
}
