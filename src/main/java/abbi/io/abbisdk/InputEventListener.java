/*
 * Called with true when the panel becomes visible and false when it is hidden.
 */
package abbi.io.abbisdk;

/**
 * Told when the overlay's step-details panel (InputEvent) is shown or hidden.
 */
public interface InputEventListener {
    void onOverlayToggled(boolean visible);
}
