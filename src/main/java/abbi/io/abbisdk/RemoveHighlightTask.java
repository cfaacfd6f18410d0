/*
 * Main-thread task that detaches the overlay's highlight border from its parent and clears the
 * reference, so the next ShowHighlightTask creates a fresh border.
 */
package abbi.io.abbisdk;

import android.view.ViewGroup;

public class RemoveHighlightTask implements Runnable {
    public final CaptureOverlay owner;

    public RemoveHighlightTask(CaptureOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // Checked again when the task runs, because an earlier queued removal may already have
            // detached and cleared the highlight.
            if (CaptureOverlay.getHighlight(owner) != null && CaptureOverlay.getHighlight(owner).getParent() != null) {
                ((ViewGroup) CaptureOverlay.getHighlight(owner).getParent()).removeView(CaptureOverlay.getHighlight(owner));
                CaptureOverlay.setHighlight(owner, null);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
