/*
 * Detects a hold with a set number of fingers. When a move event has exactly the required pointer
 * count, a one-shot timer is posted on the main looper. If that count holds until the timer fires,
 * HoldTimeoutRunnable calls onHoldTimeout, which notifies the HoldListener. A different pointer
 * count on a later move, or the last finger lifting, cancels the timer.
 */
package abbi.io.abbisdk;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

public class HoldGestureDetector {

    public Handler handler;
    public HoldListener holdListener;
    public final int delayMs;
    public final int requiredPointers;
    /**
     * Prevents a second timer from being posted while one is still pending.
     */
    public boolean timerActive;

    public HoldGestureDetector(HoldListener holdListener) {
        this.holdListener = holdListener;

        // The delay and pointer count are copied once here, when the detector is built.
        delayMs = ActivityTracker2.getInstance().getPowerModeTapDuration();
        requiredPointers = ActivityTracker2.getInstance().getPowerModeTaps();
    }

    public static void handleHoldTimeout(HoldGestureDetector detector) {
        detector.onHoldTimeout();
    }

    public final void onHoldTimeout() {
        timerActive = false;
        if(holdListener != null){
            holdListener.onHold();
        }
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        try {
            int pointerCount = motionEvent.getPointerCount();
            int actionType = motionEvent.getAction();
            switch (actionType) {
                case MotionEvent.ACTION_MOVE: {
                    // Example: with requiredPointers 3 and delayMs 1500, three fingers moving fire
                    // onHold 1500 ms after the first such move, unless a later move shows another
                    // pointer count or ACTION_UP arrives first.
                    if (pointerCount == requiredPointers && !timerActive) {
                        timerActive = true;
                        // A fresh handler is created for each timer;
                        // removeCallbacksAndMessages(null) below clears everything queued on it.
                        handler =new Handler(Looper.getMainLooper());
                        handler.postDelayed(new HoldTimeoutRunnable(this), delayMs);
                    }
                    if (pointerCount != requiredPointers && timerActive) {
                        timerActive = false;
                        if(handler != null){
                            handler.removeCallbacksAndMessages(null);
                        }
                    }
                }
                break;
                case MotionEvent.ACTION_UP: {
                    timerActive = false;
                    if(handler != null){
                        handler.removeCallbacksAndMessages(null);
                    }
                }
                default:
                    break;
            }
        } catch (Exception e) {
            SdkLogger.error("dispatchTouchEvent() exception at: %s", e.getMessage());
        }
    }
}
