/*
 * Closes the spotlight overlay when a touch lands inside the highlighted bounds, records that
 * touch with CaptureViewsMapper as ignored and returns false so the event is not consumed. Touches
 * elsewhere return true.
 */
package abbi.io.abbisdk;

import android.view.MotionEvent;
import android.view.View;

public class OverlayTouchListener implements View.OnTouchListener {
    public final MappedViewHandler owner;

    public OverlayTouchListener(MappedViewHandler handler) {
        this.owner = handler;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean intercept = false;
        if (MappedViewHandler.getBoundsHelper(this.owner) != null && MappedViewHandler.getBoundsHelper(this.owner).getBounds().contains(event.getX(), event.getY())) {
            MappedViewHandler.dismissOverlay(this.owner);
            CaptureViewsMapper.getInstance().recordIgnored(event);
            intercept = true;
        }
        return !intercept;
    }
}
