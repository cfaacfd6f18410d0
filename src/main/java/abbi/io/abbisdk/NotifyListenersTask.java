/*
 * Hands each overlay view that exists to the pending listener through a callback specific to that
 * view, then logs any failure. It runs on the main thread, posted by WalkMeOverlay.setPendingInfo.
 */
package abbi.io.abbisdk;

public class NotifyListenersTask implements Runnable {

    private final WalkMeOverlay owner;

    public NotifyListenersTask(WalkMeOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // Without a pending listener nothing happens; onOverlayToggled(false) clears the
            // listener.
            if (owner.getPendingInfo() != null) {
                if (owner.getBubbleView() != null) {
                    // Views that have not been created yet are skipped. An exception in one
                    // callback stops the callbacks after it.
                    owner.getPendingInfo().onSelectionEvent(owner.getBubbleView());
                }
                if (owner.getCaptureView() != null) {
                    owner.getPendingInfo().onClickEvent(owner.getCaptureView());
                }
                if (owner.getTooltipView() != null) {
                    owner.getPendingInfo().onScreenEvent(owner.getTooltipView());
                }
                if (owner.getProgressTrackerView() != null) {
                    owner.getPendingInfo().onScrollEvent(owner.getProgressTrackerView());
                }
                if (owner.getDialogView() != null) {
                    owner.getPendingInfo().onInputEvent(owner.getDialogView());
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
