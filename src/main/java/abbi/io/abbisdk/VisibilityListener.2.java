package abbi.io.abbisdk;

/**
 * Receives capture progress: the current depth and a flag from the tracker or from the parent
 * check.
 */
public interface VisibilityListener {
    void onCaptureStateChanged(int length, boolean b);
}
