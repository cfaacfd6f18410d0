/*
 * Paints a tooltip target's hotspot as two concentric circles in one color: a translucent outer
 * ring under a solid inner dot. The constructor fixes both colors and a 24 dp intrinsic size. draw
 * fits the circles to whatever bounds the host sets, and setAlpha and setColorFilter act on both
 * paints together.
 */
package abbi.io.abbisdk.ui.tooltip;

import abbi.io.abbisdk.SdkConstants;
import abbi.io.abbisdk.ViewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Hotspot marker of a tooltip target: a solid dot inside a translucent ring, in the SDK's primary
 * color, centered in the bounds.
 */
public class TooltipOverlayDrawable extends Drawable {
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int size;

    public TooltipOverlayDrawable(Context context) {
        int color = Color.parseColor(SdkConstants.primaryColor);
        dotPaint.setColor(color);
        ringPaint.setColor(ViewUtils.withAlpha(color, 0.35f));
        size = ViewUtils.dpToPx(24);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // Half the shorter side keeps both circles inside non-square bounds; for 48 by 30 px
        // bounds the ring gets radius 15 and the dot 7.5.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, ringPaint);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius / 2f, dotPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        // The ring keeps 35% of the requested alpha in integer math, so 255 gives 89 and 100 gives
        // 35; the dot takes the value unchanged.
        ringPaint.setAlpha(alpha * 35 / 100);
        dotPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        ringPaint.setColorFilter(colorFilter);
        dotPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
