/*
 * Main-thread task that creates the overlay's BorderView on first use, then applies the given
 * colour and rectangle and attaches the border to the overlay if it has no parent yet.
 */
package abbi.io.abbisdk;

import android.graphics.RectF;

public class ShowHighlightTask implements Runnable {
    public final CaptureOverlay owner;
    public final RectF rect;
    public final int color;

    public ShowHighlightTask(CaptureOverlay owner, RectF rect, int color) {
        this.owner = owner;
        this.rect = rect;
        this.color = color;
    }

    @Override
    public void run() {
        try {
            if (CaptureOverlay.getHighlight(owner) == null) {
                // The new border is stored on the overlay before use, so later calls and
                // RemoveHighlightTask see the same instance.
                CaptureOverlay.setHighlight(owner, new BorderView(owner.getContext(), 10));
            }

            // With a null rectangle, the border is created but gets no colour, no rectangle and no
            // parent.
            if (rect != null) {
                CaptureOverlay.getHighlight(owner).setBorderColor(color);
                CaptureOverlay.getHighlight(owner).setRect(rect);
                if (CaptureOverlay.getHighlight(owner).getParent() == null) {
                    owner.addView(CaptureOverlay.getHighlight(owner));
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
