/*
 * Paints a spotlight for one rectangle on every draw. It uses two paints that are set up once in
 * the constructor. All geometry comes from the frame copied at construction.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Power-mode highlight of one element: over a width x height area it dims everything but the
 * element's frame (when dimmed) and outlines the frame. The screens that add it decide, with a
 * touch listener, what a tap inside or outside the frame does.
 */
public class SpotlightOverlayView extends OverlayView {
    public final Rect frame;
    public final boolean dimmed;
    public final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpotlightOverlayView(Context context, Rect frame, int width, int height, GestureConfig animationConfig, boolean dimmed) {
        super(context, new LayoutParams(width, height));
        // The frame is copied, so later changes to the caller's Rect do not move the spotlight. A
        // null frame becomes an empty Rect, which leaves the dim covering everything.
        this.frame = frame != null ? new Rect(frame) : new Rect();
        this.animationConfig = animationConfig;
        this.dimmed = dimmed;
        // Makes sure onDraw runs, which it would not if the view were marked as will-not-draw.
        setWillNotDraw(false);
        dimPaint.setColor(Color.parseColor(SdkConstants.overlayColor));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(ViewUtils.dpToPx(2));
        borderPaint.setColor(Color.parseColor(SdkConstants.infoColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dimmed) {
            Path path = new Path();
            // With EVEN_ODD, the area inside both rectangles is counted twice and left unfilled,
            // and that cuts the hole.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addRect(new RectF(frame), Path.Direction.CW);
            canvas.drawPath(path, dimPaint);
        }
        canvas.drawRect(frame, borderPaint);
    }
}
