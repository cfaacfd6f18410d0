package abbi.io.abbisdk;

/**
 * Told whether the soft keyboard is now open, on the main thread.
 */
public interface KeyboardToggleListener {
    void onToggleSoftKeyboard(boolean isOpen);
}
