/*
 * Full-screen touch layer for picking an on-screen element. A touch-down moves the cursor and
 * posts a CaptureTask to a worker; that task finds the view under the point and starts the
 * ElementNavigator from it. The navigator reports back through onHighlight, which works out the
 * target rectangle and colour and posts a ShowHighlightTask to the main looper. onFinish, recenter
 * and hiding the overlay post a RemoveHighlightTask instead. The highlight BorderView is shared
 * state: this class reads it directly, and the two tasks create, replace or clear it through the
 * static accessors.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class CaptureOverlay extends RelativeLayout implements CursorListener, View.OnTouchListener, NavigatorListener {
    public CaptureStateListener listener;
    public BorderView highlight;
    public ElementNavigator tracker;
    public CursorView cursor;
    public BackgroundWorker logger;

    public CaptureOverlay(Context context, CaptureStateListener listener) {
        super(context);
        this.setClickable(true);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        cursor = new CursorView(context, this);
        tracker = new ElementNavigator(this);
        addView(cursor);
        // Together with setClickable(true), this listener returns true for every event, so the
        // overlay consumes all touches and views beneath it receive none.
        this.setOnTouchListener(this);
        this.listener = listener;
        // Capture work started by captureAt runs on this worker, not on the thread that calls
        // captureAt.
        logger = new BackgroundWorker("PreciseCapture", true);
    }

    public static BorderView setHighlight(CaptureOverlay overlay, BorderView highlight) {
        overlay.highlight = highlight;
        return highlight;
    }

    public static CaptureStateListener getListener(CaptureOverlay overlay) {
        return overlay.listener;
    }

    public static ElementNavigator getTracker(CaptureOverlay overlay) {
        return overlay.tracker;
    }

    public static BorderView getHighlight(CaptureOverlay overlay) {
        return overlay.highlight;
    }

    @Override
    public void onFinish() {
        // Removal is posted only while a highlight is attached, and it goes through the main
        // looper because view hierarchy changes belong on the UI thread.
        if (highlight != null &&
                highlight.getParent() != null) {
            new Handler(Looper.getMainLooper()).post(new RemoveHighlightTask(this));
        }
    }

    @Override
    public void captureAt(int x, int y, boolean haveToSendTrace) {
        logger.post(new CaptureTask(this, x, y, haveToSendTrace));
    }

    @Override
    public void onHighlight(WeakReference ref, RectF ihRect, boolean hasFocus) {
        if (ref.get() == null && ihRect == null) {
            return;
        }

        // a live view takes precedence over the given rectangle
        RectF destRect = ihRect;
        if (ref.get() != null) {
            int[] coordinates = ViewGeometry.getLocationInWindow((View) ref.get());
            destRect = new RectF((float) coordinates[0], (float) coordinates[1], (float)(coordinates[0] + ((View) ref.get()).getWidth()), (float)(coordinates[1] + ((View) ref.get()).getHeight()));
        }
        String color = SdkConstants.infoColor;
        if (!hasFocus) {
            // make the color translucent when the element has no focus
            color = color.replace("#", "#7D");
        }
        int endColor = Color.parseColor(color);

        // A redraw is posted when there is no highlight yet, when its colour differs, or when it
        // and destRect both have rectangles that differ. If the highlight has no rectangle, only a
        // colour change triggers a redraw.
        if (highlight == null || (highlight.getRect() != null && destRect != null && !highlight.getRect().equals(destRect)) || endColor != highlight.getColor()) {
            new Handler(Looper.getMainLooper()).post(new ShowHighlightTask(this, destRect, endColor));
        }

        // The listener receives the navigator's depth on every callback, even when nothing is
        // redrawn.
        listener.onCaptureStateChanged(tracker.getDepth(), tracker.isBeforeAnchor());
    }

    public void stopTracking() {
        tracker.previousStep();
    }

    public void startTracking() {
        tracker.nextStep();
    }

    public void recenter() {
        // Centres the cursor. For example, an overlay 1080 px wide with an 80 px cursor gives x =
        // 500. The highlight is then cleared and the navigator reset.
        cursor.setX((this.getWidth() - cursor.getWidth()) / 2.0F);
        cursor.setY((this.getHeight() - cursor.getHeight()) / 2.0F);
        this.onFinish();
        tracker.reset();
    }

    @Nullable
    public ElementNavigator getResult() {
        // Returns the navigator only when it resolves to a view, and null otherwise, including
        // when there is no tracker.
        if (tracker != null && tracker.resolveView()) {
            return tracker;
        }

        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are relative to the screen, not to this overlay. Only ACTION_DOWN
            // starts a capture, so moves and lifts are consumed without effect.
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            cursor.moveTo(x, y);
            captureAt(x, y, true);
        }
        return true;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any hide, whether INVISIBLE or GONE, removes the highlight.
        if (visibility != VISIBLE) {
            onFinish();
        }
    }
}
