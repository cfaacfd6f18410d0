/*
 * Re-applies the capture bubble with the default capturing text, using the owner's current
 * capturing flag.
 */
package abbi.io.abbisdk;

public class DelayedCaptureRetry implements Runnable {
    public final SmartWalkThruCapture owner;
    public DelayedCaptureRetry(SmartWalkThruCapture owner) { this.owner = owner; }
    @Override
    public void run() {
        SmartWalkThruCapture.applyBubble(owner, BubbleState.preciseCaptureState(SmartWalkThruCapture.isCapturing(owner), true, "Capturing Smart Walk-Thru", 8, true));
    }
}
