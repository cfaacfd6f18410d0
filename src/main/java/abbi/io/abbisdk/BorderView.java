/*
 * Draws an anti-aliased stroked rectangle outline in a view that fills its parent, at whatever
 * rectangle the caller sets; until setRect gives one, only the normal view is drawn.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class BorderView extends View
{
    private Paint paint = new Paint();
    private RectF rect;

    public BorderView(Context context, int strokeWidth)
    {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {

            super.draw(canvas);

        if (rect != null)
        {
            // The rect is in this view's coordinates; a stroke is centred on the path, so half its
            // width falls outside the rect.
            canvas.drawRect(rect, paint);
        }
    }

    public void setBorderColor(int color)
    {
        paint.setColor(color);
        invalidate();
    }

    public int getColor()
    {
        return paint.getColor();
    }

    @Nullable
    public RectF getRect() {
        return rect;
    }

    /**
     * The caller's RectF is kept by reference, so changing it later is only redrawn after another
     * setRect or invalidate.
     */
    public void setRect(RectF rect)
    {
        this.rect = rect;
        invalidate();
    }
}
