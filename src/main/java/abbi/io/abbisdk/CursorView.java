/*
 * Draws a square crosshair and lets it be dragged. A touch-down records the finger's offset from
 * the view, and moves keep that offset so the view does not jump under the finger. Each move and
 * the final release report the screen point at the view's centre to the listener. moveTo places
 * the view from screen coordinates.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crosshair of precise capture. The admin drags it over the app; the view under its centre is
 * looked up while it moves and reported for good when it is let go.
 */
public class CursorView extends View {
    /**
     * Side length in dp; it is converted to pixels for the layout params.
     */
    private static final int SIZE = 40;

    public final CursorListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float touchOffsetX;
    public float touchOffsetY;

    public CursorView(Context context, CursorListener listener) {
        super(context);
        this.listener = listener;
        setTag("WALKME_VIEW");
        setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewUtils.dpToPx(SIZE), ViewUtils.dpToPx(SIZE)));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ViewUtils.dpToPx(2));
        paint.setColor(Color.parseColor(SdkConstants.infoColor));
    }

    /**
     * Centres the cursor on a raw screen point, taking the parent's position on screen into
     * account.
     */
    public void moveTo(int x, int y) {
        int[] parentOffset = new int[2];
        if (getParent() instanceof View) {
            ((View) getParent()).getLocationOnScreen(parentOffset);
        }
        // Example: parent at screen (0, 100), view 80 px wide and high, target (300, 500): x
        // becomes 300 - 0 - 40 = 260 and y becomes 500 - 100 - 40 = 360. Before layout, getWidth
        // is 0, so no centring happens.
        setX(x - parentOffset[0] - getWidth() / 2f);
        setY(y - parentOffset[1] - getHeight() / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is inset by the stroke width so the ring stays inside the view's bounds.
        canvas.drawCircle(cx, cy, Math.min(cx, cy) - paint.getStrokeWidth(), paint);
        canvas.drawLine(cx, 0, cx, getHeight(), paint);
        canvas.drawLine(0, cy, getWidth(), cy, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // getX is relative to the parent while getRawX is on the screen, so the parent's
                // offset is folded into this value and cancels out on each move.
                touchOffsetX = event.getRawX() - getX();
                touchOffsetY = event.getRawY() - getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setX(event.getRawX() - touchOffsetX);
                setY(event.getRawY() - touchOffsetY);
                // Moves report with notify false, so the listener can follow the cursor without
                // settling on a capture.
                reportCenter(false);
                return true;
            case MotionEvent.ACTION_UP:
                // Release reports the centre where the last move left it, with notify true.
                reportCenter(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onFinish();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public final void reportCenter(boolean notify) {
        if (listener == null) {
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The centre in screen pixels is the view's top-left on screen plus half its size, using
        // integer division.
        listener.captureAt(location[0] + getWidth() / 2, location[1] + getHeight() / 2, notify);
    }
}
