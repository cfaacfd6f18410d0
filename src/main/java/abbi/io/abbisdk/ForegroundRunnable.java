/*
 * Posted to the main thread when the app's foreground state is broadcast. Going to the background
 * dismisses the editing panel if it is shown; otherwise nothing happens.
 */
package abbi.io.abbisdk;

public class ForegroundRunnable implements Runnable {

    public final WalkthroughEditor editor;
    public final boolean appForeground;

    public ForegroundRunnable(WalkthroughEditor editor, boolean appForeground) {
        this.editor = editor;
        this.appForeground = appForeground;
    }

    @Override
    public void run() {
        if (!appForeground && editor.view != null && editor.view.isShown()) {
            editor.view.dismiss();
        }
    }
}
