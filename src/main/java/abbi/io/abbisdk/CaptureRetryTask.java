/*
 * Runnable that puts the "Capture step" text state back on the given capture screen when run,
 * going through that screen's static sendStateEvent relay.
 */
package abbi.io.abbisdk;

public class CaptureRetryTask implements Runnable {
    public final CaptureStepScreen capturedScreen;

    public CaptureRetryTask(CaptureStepScreen screen) {
        this.capturedScreen = screen;
    }

    @Override
    public void run() {
        CaptureStepScreen.sendStateEvent(this.capturedScreen, BubbleState.textState(false, "Capture step", true));
    }
}
