/*
 * Final step of a successful check, on the main thread: closes the spinner dialog, then opens the
 * screen described by the config.
 */
package abbi.io.abbisdk;

public class IntegrationDismissTask implements Runnable {
    public final IntegrationResultTask parent;

    public IntegrationDismissTask(IntegrationResultTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.outer.dialog.dismiss();
        parent.outer.screen.openConfiguredScreen();
    }
}
