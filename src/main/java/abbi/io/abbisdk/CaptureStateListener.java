/*
 * Callback notified with a depth and a flag whenever the capture state changes.
 */
package abbi.io.abbisdk;

public interface CaptureStateListener {
    void onCaptureStateChanged(int length, boolean b);
}
