/*
 * Detects swipes from the touch events it is given. ACTION_DOWN stores a copy of the starting
 * event, ACTION_MOVE marks a gesture in progress, and on ACTION_UP speed and distance are compared
 * with thresholds derived from the sensitivity, then the configured direction is checked before
 * the listener is called. A touch outside the tracked view is reported to the listener at once.
 * The listener and view are held weakly, and the caller has to pass every event through
 * onTouchEvent in order.
 */
package abbi.io.abbisdk;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class SwipeGestureTracker {
    /**
     * Measured in raw pixels per millisecond of event time. distanceThreshold is measured in dp,
     * because it is compared with distances converted by pxToDp.
     */
    public float velocityThreshold;
    public int distanceThreshold;
    public int minSwipeScale = 10;
    public int maxSwipeDistance = 240;
    public float minThresholdScale = 0.5f;
    public float maxThresholdScale = 8.0f;

    public WeakReference<SwipeListener> listenerRef;
    public WeakReference<View> viewRef;

    public String swipeDirection;
    public MotionEvent downEvent = null;

    public boolean swiping = false;

    /**
     * The sensitivity is scaled to 0..1 using float division. At 50, s = 0.5, so the velocity
     * threshold is 0.5 + 0.5 * 7.5 = 4.25 and the distance threshold is 10 + (int)(0.5 * 230) =
     * 125. A value of 0 gives 0.5 and 10, and 100 gives 8.0 and 240, so a higher value demands a
     * longer or faster swipe.
     */
    public SwipeGestureTracker(int sensitivity, String sSwipeDirection, View view, SwipeListener swipeListener){
        this.listenerRef = new WeakReference<>(swipeListener);
        this.viewRef = new WeakReference<>(view);

        float s = sensitivity / 100.0f;
        velocityThreshold = minThresholdScale + (s * (maxThresholdScale - minThresholdScale));
        distanceThreshold = minSwipeScale + (int) (s * (maxSwipeDistance - minSwipeScale));

        swipeDirection = sSwipeDirection;
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        try {
            // Once the view has been collected, events are handled as if they were inside it.
            if (viewRef.get() == null || isTouchInsideView(viewRef.get(), motionEvent)) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A copy is kept because the framework may reuse the event object it
                        // passed in.
                        downEvent = MotionEvent.obtain(motionEvent);
                        swiping = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        swiping = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (swiping && downEvent != null) {
                            // Travel divided by elapsed time: 300 px in 100 ms gives 3 px/ms. If
                            // both events carry the same time, float division gives Infinity,
                            // which passes the check, or NaN for zero travel, which fails it.
                            float vx = Math.abs(downEvent.getRawX() - motionEvent.getRawX()) / (motionEvent.getEventTime()
                                    - downEvent.getEventTime());
                            float vy = Math.abs(downEvent.getRawY() - motionEvent.getRawY()) / (motionEvent.getEventTime()
                                    - downEvent.getEventTime());

                            int dx = ViewUtils.pxToDp((int) (Math.abs(downEvent.getRawX() - motionEvent.getRawX())));
                            int dy = ViewUtils.pxToDp((int) (Math.abs(downEvent.getRawY() - motionEvent.getRawY())));

                            // Either axis going past either threshold is enough; the direction
                            // check below then decides whether to report it.
                            if ((vx > velocityThreshold || dx > distanceThreshold) || (vy > velocityThreshold || dy > distanceThreshold)) { //SWIPE !!!
                                if (listenerRef.get() != null) {
                                    boolean pass = false;
                                    // "top" means the finger moved up with mostly vertical motion.
                                    // An unknown direction leaves pass false, and a null direction
                                    // throws and is logged.
                                    switch (swipeDirection) {
                                        case "left":
                                            pass = (downEvent.getRawX() > motionEvent.getRawX() && dx > dy);
                                            break;

                                        case "right":
                                            pass = (downEvent.getRawX() < motionEvent.getRawX() && dx > dy);
                                            break;

                                        case "top":
                                            pass = (downEvent.getRawY() > motionEvent.getRawY() && dx < dy);
                                            break;

                                        case "bottom":
                                            pass = (downEvent.getRawY() < motionEvent.getRawY() && dx < dy);
                                            break;

                                        case "any_side":
                                            // any direction counts
                                            pass = true;
                                            break;
                                    }
                                    if (pass) {
                                        listenerRef.get().onSwipe(MotionEvent.obtain(motionEvent));
                                    }
                                }
                            }
                        }
                        swiping = false;
                        break;

                }
            } else {//swipe outside view
                // Every event outside the view is reported right away, whatever its action, and
                // the swipe in progress is reset.
                swiping = false;
                if (listenerRef.get() != null) {
                    listenerRef.get().onSwipe(MotionEvent.obtain(motionEvent));
                }
            }
        } catch (Exception exception) {
            SdkLogger.error(exception.getMessage());
        }

    }

    /**
     * Uses the view's global visible rectangle and the raw screen coordinates of the event; any
     * exception counts as outside.
     */
    public final boolean isTouchInsideView(View view, MotionEvent event) {
        if (view == null) return false;
        try {
            // a web view always counts as containing the touch
            if (view instanceof WebView) {
                return true;
            }
            Rect outRect = new Rect();
            view.getGlobalVisibleRect(outRect);
            return outRect.contains((int) event.getRawX(), (int) event.getRawY());
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
            return false;
        }
    }
}
