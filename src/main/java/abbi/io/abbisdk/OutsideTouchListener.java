/*
 * Touch handler for the spotlight overlay over a paused automated step. A touch inside the
 * rectangle removes the overlay, resumes the walkthrough and is left unconsumed.
 */
package abbi.io.abbisdk;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class OutsideTouchListener implements View.OnTouchListener {

    public final WalkthroughEditor editor;
    public final Rect rect;
    public final boolean localCheck;

    public OutsideTouchListener(WalkthroughEditor editor, Rect rect, boolean localCheck) {
        this.editor = editor;
        this.rect = rect;
        this.localCheck = localCheck;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Raw coordinates are screen-based. With localCheck set, the rect was shifted into the
        // anchor window's frame, so the view-relative point is tested too.
        if (rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY()) ||
                (localCheck && rect.contains((int) motionEvent.getX(), (int) motionEvent.getY()))) {
            editor.dismissOverlay();
            CampaignManager.getInstance().resumeWalkthrough();
            return false;
        } else {
            //Consume all touches outside the active area
            return true;
        }
    }
}
