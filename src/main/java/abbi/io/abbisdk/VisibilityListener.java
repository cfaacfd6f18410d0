package abbi.io.abbisdk;

/**
 * Callbacks for a shown element's lifecycle and visibility.
 */
public interface VisibilityListener {
    void onShow();

    void onVisibilityChanged(boolean visible);

    void onDismiss();
}
