/*
 * Fakes a tap on a view by dispatching down, move and up events at the same point. Each event has
 * downTime now, eventTime 200 ms later and no meta state.
 */
package abbi.io.abbisdk;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public abstract class TouchSimulator {

    public static void performTouch(View view, float x, float y) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis() + 200,
                    action,
                    x,
                    y,
                    0);
            view.dispatchTouchEvent(motionEvent);
        }
    }
}
