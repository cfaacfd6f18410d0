/*
 * Draws a tap ripple at a set center as a filled circle and an outlined ring, each growing from
 * minRadius to maxRadius while fading from full to zero alpha. startAnimation runs two 600 ms
 * animators at once. FastAnimatorListener and SlowAnimatorListener write radius and alpha into
 * this view through the static accessors and invalidate it, and onDraw paints whichever circles
 * have a radius.
 */
package abbi.io.abbisdk;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class RippleView extends View {

    /**
     * 3 dp and 40 dp, converted to pixels once when the class loads.
     */
    public static int minRadius = ViewUtils.dpToPx(3);
    public static int maxRadius = ViewUtils.dpToPx(40);
    public int centerX;
    public int centerY;
    public Paint fillPaint;
    public Paint strokePaint;
    /**
     * -1 means not started; onDraw skips a circle until its first animation frame sets a radius.
     */
    public int fastRadius = -1;
    public int slowRadius = -1;

    public RippleView(Context context, int x, int y) {
        super(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        centerX = x;
        centerY = y;

        // Prepare paint
        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#3393D2"));
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#3393D2"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4f);
    }

    public static int setFastRadius(RippleView view, int radius) {
        view.fastRadius = radius;
        return radius;
    }

    public static Paint getFillPaint(RippleView view) {
        return view.fillPaint;
    }

    public static int setSlowRadius(RippleView view, int radius) {
        view.slowRadius = radius;
        return radius;
    }

    public static Paint getStrokePaint(RippleView view) {
        return view.strokePaint;
    }

    public void startAnimation() {
        try {
            // Alpha runs from 255 to 0 while the radius runs from min to max; the names "opacity"
            // and "radius" must match what the listeners read.
            PropertyValuesHolder pvhOpacityFast = PropertyValuesHolder.ofInt("opacity", 255, 0);
            PropertyValuesHolder pvhRadiusFast = PropertyValuesHolder.ofInt("radius", minRadius, maxRadius);
            ValueAnimator fastOut = ValueAnimator.ofPropertyValuesHolder(pvhOpacityFast, pvhRadiusFast);
            // This curve accelerates, so the filled circle starts slowly. The ring below uses a
            // decelerating curve with the same duration, so the two circles drift apart
            // mid-animation and meet at the end.
            fastOut.setInterpolator(new FastOutLinearInInterpolator());
            fastOut.setDuration(600);
            fastOut.addUpdateListener(new FastAnimatorListener(this));
            fastOut.start();

            PropertyValuesHolder pvhOpacitySlow = PropertyValuesHolder.ofInt("opacity", 255, 0);
            PropertyValuesHolder pvhRadiusSlow = PropertyValuesHolder.ofInt("radius", minRadius, maxRadius);

            ValueAnimator slowIn = ValueAnimator.ofPropertyValuesHolder(pvhOpacitySlow, pvhRadiusSlow);
            slowIn.setInterpolator(new LinearOutSlowInInterpolator());
            slowIn.setDuration(600);
            slowIn.addUpdateListener(new SlowAnimatorListener(this));
            slowIn.start();

        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }
    }
    /**
     * Does not invalidate, so the new center appears on the next redraw, such as the next
     * animation frame.
     */
    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fastRadius != -1) {
            canvas.drawCircle(centerX, centerY, fastRadius, fillPaint);
        }
        if (slowRadius != -1) {
            canvas.drawCircle(centerX, centerY, slowRadius, strokePaint);
        }
    }



}
