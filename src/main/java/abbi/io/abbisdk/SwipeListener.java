package abbi.io.abbisdk;

import android.view.MotionEvent;

/**
 * motion event listener
 */
public interface SwipeListener {
    /**
     * callback method on swipe recognized
     */
    void onSwipe(MotionEvent motionEvent);

}
