/*
 * Full-screen overlay that dims everything except a highlighted view. Each draw fills an offscreen
 * bitmap with a scrim color and lets the ViewHighlight cut its shape out with a CLEAR paint. It
 * then copies the bitmap onto the target canvas. The highlighted view is held weakly, and refresh
 * and resize do nothing once it or the activity is gone.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public  class SpotlightDrawable extends Drawable {

    public WeakReference<View> viewRef;

    public SpotlightDrawable(ViewHighlight spotlight) {
        this.spotlight = spotlight;
        this.viewRef = new WeakReference<View>(spotlight.getView());
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        // CLEAR transfer mode sets pixels to zero, so whatever the spotlight draws with this paint
        // becomes fully transparent.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }
    public SpotlightDrawable(ViewHighlight spotlight, ViewStyle settings) {
        this.spotlight = spotlight;
        this.viewRef = new WeakReference<View>(spotlight.getView());
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.settings = settings;
        // The style's max width and height are passed on as the spotlight's x and y offsets.
        if (settings != null) {
            spotlight.setOffsetX(settings.getMaxWidth());
            spotlight.setOffsetY(settings.getMaxHeight());
        }
    }
    public void refresh() {
    if (this.spotlight != null && this.spotlight.getActivity() != null && viewRef.get() != null) {

        try {
            invalidateSelf();
        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }
    }
    }
    public void resize(RectF  overlayRect){
        if (this.spotlight != null && this.spotlight.getActivity() != null && overlayRect !=null && viewRef.get() != null) {
            // Builds a new ViewHighlight for the same activity and view against the new overlay
            // rectangle, then redraws.
            spotlight=new ViewHighlight(this.spotlight.getActivity(), viewRef.get(), overlayRect);
            invalidateSelf();
        }
    }


    public Canvas canvas;

    public Bitmap bitmap;

    public final Paint clearPaint;


    public ViewStyle settings;

    public  ViewHighlight spotlight;


    
    @Override
    public void draw(@NonNull Canvas canvas) {
        try {
            // The parameter hides the canvas field here. The bitmap is made once at screen size
            // and reused; it is rebuilt only when it is missing or when draw gets a null canvas,
            // and the old one is recycled first.
            if (bitmap == null || canvas == null) {

                if (bitmap != null) {
                    bitmap.recycle();
                }

                if (this.spotlight != null) {
                    this.bitmap = Bitmap.createBitmap(
                             this.spotlight.getScreenWidth(),
                            this.spotlight.getScreenHeight(),
                            Bitmap.Config.ARGB_8888);
                    this.canvas = new Canvas(this.bitmap);
                }
            }

            if (this.canvas != null) {
                // Clearing first removes the previous frame's scrim and cutout before painting
                // again.
                this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // Falls back to the default scrim color when the style has none or it can't be parsed
                int color = SdkConstants.scrimColor;
                if (settings!=null&&settings.getTextColor()!=null) {
                    try {
                        int defaultColor = Color.parseColor(settings.getTextColor());
                        // Alpha is read as a float from the style's font-family value.
                        float alpha = Float.parseFloat(settings.getFontFamily());
                        int  resultColor = ViewUtils.withAlpha(defaultColor,alpha);
                        color = resultColor;
                    } catch (Exception ex) {
                    }
                }

                this.canvas.drawColor(color);

                if (this.spotlight != null) {
                    // Drawn after the fill so that its cutout clears scrim pixels.
                    this.spotlight.draw(this.canvas, clearPaint);
                }
            }

            if (canvas != null && this.bitmap != null) {
                canvas.drawBitmap(this.bitmap, 0, 0, null);
            }

        } catch (Exception ex) {
            SdkLogger.error("Draw spotlight error: %s", ex.getMessage());
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Translucent because the scrim is partly see-through and the cutout fully so.
        return PixelFormat.TRANSLUCENT;
    }
}
