/*
 * View that draws a five-pointed star in one colour, either as an outline or filled. The paint and
 * path are built lazily on the first draw from the view's size at that moment. setIsFilled
 * switches the paint style and requests a redraw.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class StarShapeView extends View {
    public int color;
    /**
     * Read only when the paint is first created in onDraw; after that, changes take effect only
     * through setIsFilled.
     */
    public boolean filled = false;
    public Path starPath;
    public Paint paint;

    public StarShapeView(Context context,int color) {
        super(context);
        this.color = color;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Built only once, so the path keeps the size from the first draw and a later resize does
        // not rescale it.
        if (paint == null) {
            this.paint = new Paint();
            this.paint.setColor(this.color);
            this.paint.setStrokeWidth(ViewUtils.dpToPx(2));
            if(this.filled) {
                this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else {
                this.paint.setStyle(Paint.Style.STROKE);
            }

            this.starPath = new Path();
            this.starPath.reset();

            // Star outline, relative to the view size
            float w = this.getWidth();
            float h = this.getHeight();
            // Ten vertices alternate between outer tips and inner corners, starting at the top
            // centre. Example: for a 100 x 100 px view the path goes (50, 0), (65.2, 31.4), (100,
            // 36.25) and so on, ending back at (50, 0).
            starPath.moveTo(w*0.5f, h*0f);
            starPath.lineTo(w*0.652f, h*0.314f);
            starPath.lineTo(w*1.0f, h*0.3625f);
            starPath.lineTo(w*0.75f, h*0.639f);
            starPath.lineTo(w*0.81f, h*1);
            starPath.lineTo(w*0.5f, h*0.829f);
            starPath.lineTo(w*0.2f, h*1);
            starPath.lineTo(w*0.268f, h*0.639f);
            starPath.lineTo(w*0f, h*0.3625f);
            starPath.lineTo(w*0.347f, h*0.314f);
            starPath.lineTo(w*0.5f, h*0f);
            starPath.close();
        }

        if (paint != null && starPath != null) {
            canvas.drawPath(starPath, paint);
        }
        super.onDraw(canvas);
    }

    public void setIsFilled(boolean filled) {
        this.filled = filled;

        // Before the first draw there is no paint yet, so only the flag is stored and onDraw
        // applies it.
        if(paint != null) {
            if (this.filled) {
                this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else {
                this.paint.setStyle(Paint.Style.STROKE);
            }
        }
        this.invalidate();
    }
}
