/*
 * Lets the owning overlay schedule its delayed step report when the watched target view detaches
 * from its window; attaching does nothing.
 */
package abbi.io.abbisdk;

import android.view.View;

public class AttachStateListener implements View.OnAttachStateChangeListener {
    public final PromotionOverlayView owner;

    public AttachStateListener(PromotionOverlayView owner) {
        this.owner = owner;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        owner.scheduleReport(v);
    }
}
