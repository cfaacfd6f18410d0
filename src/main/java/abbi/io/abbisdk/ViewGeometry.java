/*
 * Static helpers for view geometry and drawing: the highest child elevation, a view's global
 * visible rect, window or screen coordinates, attachment checks, a clamped window visible frame
 * and a color-inverting filter. The helpers are independent, except that getViewLocation delegates
 * to getLocationInWindow. Failures in the two rect helpers are logged, and the rect is returned as
 * far as it was filled.
 */
package abbi.io.abbisdk;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;

/**
 * A utility class that handles geometric view calculations.
 */
public abstract class ViewGeometry {
    /**
     * A 4x5 ColorMatrix in which R, G and B each become 255 minus themselves and alpha is
     * unchanged; (200, 50, 0) maps to (55, 205, 255).
     */
    public static final float[] INVERT_COLOR_MATRIX = {
            -1f,   0,   0,   0, 255,
            0, -1f,   0,   0, 255,
            0,   0, -1f,   0, 255,
            0,   0,   0,   1,   0,
    };

    /**
     * Starts at 0, so a group with no children or only non-positive elevations returns 0.
     */
    public static float getMaxElevation(ViewGroup sl) {
        float topElevation = 0;
        for (int i = 0; i < sl.getChildCount(); i++) {
            View v = sl.getChildAt(i);
            if (ViewCompat.getElevation(v) > topElevation) {
                topElevation = ViewCompat.getElevation(v);
            }
        }
        return topElevation;
    }

    /**
     * Returns the rectangle of a view relative to the root view.
     */
    public static Rect getVisibleRect(View v) {
        Rect r = new Rect();
        try {
            v.getGlobalVisibleRect(r);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return r;
    }

    public static void applyInvertFilter(Drawable drawable) {
        drawable.setColorFilter(new ColorMatrixColorFilter(INVERT_COLOR_MATRIX));
    }

    /**
     * Returns {0, 0} when the reference is null or cleared.
     */
    public static int[] getViewLocation(WeakReference viewRef) {
        int[] loc = new int[]{0, 0};
        if (viewRef != null && viewRef.get() != null) {
            View v = (View) viewRef.get();
            loc = getLocationInWindow(v);
        }
        return loc;
    }

    /**
     * Clamps the frame: a negative left becomes 0, a negative top becomes the status bar height
     * rather than 0, and right and bottom are capped at the screen size. For example, a right edge
     * of 1200 on a 1080-wide screen becomes 1080.
     */
    public static Rect getWindowVisibleFrame(View view) {
        Rect windowVisibleFrame = new Rect();
        try {
            view.getWindowVisibleDisplayFrame(windowVisibleFrame);
            Point sz = ViewUtils.getScreenSize();
            if (windowVisibleFrame.left < 0) {
                windowVisibleFrame.left = 0;
            }
            if (windowVisibleFrame.top < 0) {
                windowVisibleFrame.top = ViewUtils.getStatusBarHeight(view.getContext());
            }

            if (windowVisibleFrame.right > sz.x) {
                windowVisibleFrame.right = sz.x;
            }

            if (windowVisibleFrame.bottom > sz.y) {
                windowVisibleFrame.bottom = sz.y;
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return windowVisibleFrame;
    }

    /**
     * A null view counts as detached instead of throwing.
     */
    public static boolean isViewAttached(View view) {
        if (view == null) return false;
        return view.isAttachedToWindow();
    }

    public static int[] getLocationInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location;
    }

    public static int[] getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }
}
