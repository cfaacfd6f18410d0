/*
 * Declares one callback per panel menu entry, plus dismissal inherited from DismissListener.
 */
package abbi.io.abbisdk;

/**
 * Callbacks for the power mode panel's menu entries.
 */
public interface PowerModePanelListener extends DismissListener {
    void onCapturedItems();

    void onAppInfo();

    void onNewCapture();

    void onExitPowerMode();

    void onPreview();

    void onSimulate();
}
