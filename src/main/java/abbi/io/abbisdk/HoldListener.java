/*
 * Receives a completed hold, called on the main thread from the detector's timeout.
 */
package abbi.io.abbisdk;

public interface HoldListener {
    public void onHold();
}
