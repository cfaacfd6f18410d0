/*
 * Handles the stop-preview menu entry: it hides the bar, then tells the listener to stop the
 * preview.
 */
package abbi.io.abbisdk;

import android.view.View;

public class StopClickListener implements View.OnClickListener {
    public final PromotionPreviewBar owner;
    public StopClickListener( PromotionPreviewBar promotionPreviewBar) {
        this.owner = promotionPreviewBar;

    }
    @Override
    public void onClick(View v) {
        // Hides with false before notifying, unlike refresh, which passes true; with no listener
        // only the hide happens.
        owner.hide(false);
        if (PromotionPreviewBar.getListener(owner) != null) {
            PromotionPreviewBar.getListener(owner).onStopPreview();
        }
    }
}
