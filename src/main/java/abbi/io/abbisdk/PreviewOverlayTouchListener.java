/*
 * Guards the preview overlay: touches inside the target rectangle dismiss it and resume the
 * walk-thru, and all others are swallowed.
 */
package abbi.io.abbisdk;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class PreviewOverlayTouchListener implements View.OnTouchListener {
    private final Rect bounds;
    private final PromotionPreviewScreen owner;
    /**
     * Set for a system overlay window, where the bounds are in the view's own coordinates.
     */
    private final boolean relativeToView;

    PreviewOverlayTouchListener(PromotionPreviewScreen owner, Rect bounds, boolean overlay) {
        this.owner = owner;
        this.bounds = bounds;
        this.relativeToView = overlay;
    }

    @Override
    public boolean onTouch(View v, MotionEvent evt) {
        // Raw screen coordinates are checked first. With a system overlay the frame is
        // window-relative, so view coordinates are also checked.
        if(bounds.contains((int)evt.getRawX(), (int)evt.getRawY())
                || (relativeToView && bounds.contains((int)evt.getX(), (int)evt.getY()))) {
            // Example: bounds (100,200)-(300,260) and a raw touch at (150,230) match. Any action
            // counts, so the first down inside the target resumes.
            owner.dismissOverlay();
            CampaignManager.getInstance().resumeWalkthrough();
            // A tap on the target resumes and lets the touch pass through; every other touch is
            // consumed.
            return false;
        }
        return true;
    }
}
