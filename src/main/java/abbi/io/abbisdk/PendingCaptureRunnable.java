/*
 * Posted with a half-second delay by onStepChanged, so the pending-capture dialog is shown on the
 * main thread.
 */
package abbi.io.abbisdk;

public class PendingCaptureRunnable implements Runnable {

    public final WalkthroughEditor editor;

    public PendingCaptureRunnable(WalkthroughEditor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        editor.showPendingCaptureDialog();
    }
}
