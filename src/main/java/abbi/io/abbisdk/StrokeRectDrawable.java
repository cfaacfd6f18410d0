/*
 * Draws an anti-aliased outline of one fixed rectangle, using a single color and stroke width that
 * are set once in the constructor.
 */
package abbi.io.abbisdk;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StrokeRectDrawable extends Drawable {

    public final int color;
    public final int strokeWidth;

    public Paint paint;
    /**
     * This is the caller's RectF, kept by reference and not copied. draw uses it instead of the
     * drawable's own bounds, so setBounds does not move the outline.
     */
    public final RectF bounds;

    public StrokeRectDrawable(final int color, final int strokeWidth, final RectF bounds) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.bounds = bounds;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        canvas.drawRect(this.bounds, this.paint);
    }

    /**
     * Alpha and color filters are ignored, and the paint keeps its constructor settings.
     */
    @Override
    public void setAlpha(final int i) {

    }

    @Override
    public void setColorFilter(@Nullable final ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // UNKNOWN makes no claim about whether the drawable is opaque or transparent.
        return PixelFormat.UNKNOWN;
    }

}
