/*
 * Handles the refresh menu entry: it hides the bar, then asks the listener to refresh.
 */
package abbi.io.abbisdk;

import android.view.View;

public class RefreshClickListener implements View.OnClickListener{
    public final PromotionPreviewBar owner;
    public RefreshClickListener(PromotionPreviewBar promotionPreviewBar) {
        this.owner = promotionPreviewBar;
    }
    @Override
    public void onClick(View v) {
        // Hides first, passing true, so the bar is out of the way before the refresh starts; with
        // no listener only the hide happens.
        owner.hide(true);
        if (PromotionPreviewBar.getListener(owner) != null) {
            PromotionPreviewBar.getListener(owner).onRefresh();
        }
    }
}
