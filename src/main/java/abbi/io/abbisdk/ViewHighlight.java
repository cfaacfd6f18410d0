/*
 * Measures a target view on screen and paints a highlight shape around it onto a Canvas. The
 * position comes either from a given rectangle or from the live view's on-screen location, and the
 * screen size from the activity's root view, or from the screen size when no root view is found.
 * From these it derives, in order, circular, center, spacing, bounds and maxRadius; the order
 * matters because computeSpacing reads padding and computeMaxRadius reads bounds. draw refreshes
 * this geometry before painting a rounded rectangle when isCircular is true and an oval otherwise.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class ViewHighlight {
    public WeakReference<View> viewRef;
    public WeakReference<Activity> activityRef;

    public int screenWidth;
    public int screenHeight;
    public Integer offsetX = null;
    public Integer offsetY = null;

    public int width;
    public int height;
    public int left;
    public int top;
    public int maxRadius;

    public int spacing;
    public int padding;

    public RectF bounds = new RectF();
    public Point center = new Point();
    public boolean circular;

    /**
     * Takes the rectangle from the caller instead of reading the view's location; draw and refresh
     * overwrite it whenever the view and activity are still reachable and the view is not a
     * WebView.
     */
    public ViewHighlight(Activity activity, View view, RectF viewRect) {
        activityRef = new WeakReference<>(activity);
        this.viewRef = new WeakReference<>(view);

        Point point;
        // In full screen without a permanent menu key only the top inset is subtracted; otherwise
        // ViewUtils.toScreenPoint converts the coordinates.
        if (JsonParser.isFullScreen(activity) && !ViewConfiguration.get(activity.getApplicationContext()).hasPermanentMenuKey()) {
            point = new Point((int) viewRect.left, (int) viewRect.top - ViewUtils.getTopInset(activity));
        } else {
            point = ViewUtils.toScreenPoint((int) viewRect.left, (int) viewRect.top);
        }

        left = point.x;
        top = point.y;
        width = (int) viewRect.width();
        height = (int) viewRect.height();
        padding = ViewUtils.dpToPx(8);

        ViewGroup rootView = (ViewGroup) ViewUtils.getRootView(activity);
        if (rootView != null) {
            screenWidth = rootView.getWidth();
            screenHeight = rootView.getHeight();
        } else {
            Point screenSize = ViewUtils.getScreenSize();
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        }

        circular = isRoundish();
        center = new Point(left + (int) (width / 2), top + (int) (height / 2));
        spacing = computeSpacing();
        bounds = computeBounds();
        maxRadius = computeMaxRadius();
    }

    public ViewHighlight(Activity activity, View view) {
        activityRef = new WeakReference<>(activity);

        ViewGroup rootView = (ViewGroup) ViewUtils.getRootView(activity);
        if (rootView != null) {
            screenWidth = rootView.getWidth();
            screenHeight = rootView.getHeight();
        } else {
            Point screenSize = ViewUtils.getScreenSize();
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        }

        this.viewRef = new WeakReference<>(view);
        refresh();
    }

    /**
     * refresh runs on each draw so the shape follows a view that moved or resized; if refresh
     * returns early, the previous geometry is painted.
     */
    public void draw(Canvas g, Paint paint) {
        refresh();

        if (isCircular()) {

            // Offsets set through setOffsetX/Y are already in pixels and replace spacing both as
            // the margin and as the corner radius.
            int ox = offsetX != null ? offsetX : spacing;
            int oy = offsetY != null ? offsetY : spacing;
            int x = left;
            int y = top;

            // Each flag checks both sides of one axis: with x = 10 and ox = 16, x - ox is
            // negative, so no horizontal margin is added and the shape starts at x.
            boolean rightFits = x - ox > 0 && x + ox + width < screenWidth;
            boolean bottomFits = y - oy > 0 && y + oy + height < screenHeight;

            // The margin is only applied on an axis where it fits on screen; the corner radii keep it either way
            int l = rightFits ? x - ox : x;
            int r = rightFits ? x + width + ox : x + width;
            int t = bottomFits ? y - oy : y;
            int bottom = bottomFits ? y + height + oy : y + height;

            if (l < 0) {
                l = 0;
            }
            if (t < 0) {
                t = 0;
            }
            if (r > screenWidth) {
                r = screenWidth;
            }
            if (bottom > screenHeight) {
                bottom = screenHeight;
            }

            g.drawRoundRect(new RectF(l, t, r, bottom),  ox, oy, paint);

        } else {
            Point center = this.center;
            int cx = center.x;
            int cy = center.y;
            // For a 100 x 40 view maxRadius is 70, so with a spacing of 16 px each radius is 8 +
            // 70 = 78 around center.
            int ox = (offsetX != null ? offsetX : spacing / 2) + maxRadius;
            int oy = (offsetY != null ? offsetY : spacing / 2) + maxRadius;
            g.drawOval(new RectF(cx - ox, cy - oy, cx + ox, cy + oy), paint);
        }
    }

    /**
     * Example on a screen whose shorter side is 1080 px, where the size threshold is 1080 / 10 * 4
     * = 432: a 300 x 60 view averages 180, is far from square and, at 2 px per dp, above 80 px, so
     * this is true; a 100 x 100 view is roughly square, so it is false.
     */
    public final boolean isRoundish() {
        int w = width;
        int h = height;
        int avg = ((w + h) / 2);

        if (avg > (Math.min(screenHeight, screenWidth) / 10) * 4) { // The size is big enough - round
            return true;
        }

        // Neither roughly square nor too small
        int minimumDimension = ViewUtils.dpToPx(40);
        return  !(w * 1.2 > h && h > w * 0.8) && !(h * 1.2 > w && w > h * 0.8) && avg >= minimumDimension;

    }

    /**
     * A 400 x 200 view gives 200 / 20 = 10, so a padding of 16 px wins.
     */
    public final int computeSpacing() {
        return Math.max(Math.min(width, height) / 20, padding);
    }

    /**
     * The expression equals sqrt(2) times the larger half-side, at least the half-diagonal of
     * bounds, so this radius reaches the view's corners; 100 x 40 gives halves 50 and 20 and (int)
     * 70.71 = 70.
     */
    public final int computeMaxRadius() {
        int width = (int) bounds.width() / 2;
        int height = (int) bounds.height() / 2;
        int max = Math.max(width, height);
        return (int) ((Math.sqrt(2) / 2) * max * 2);
    }

    public final RectF computeBounds() {
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * Only stores left; the derived fields change on the next setTop or refresh, so set left
     * before top.
     */
    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
        circular = isRoundish();
        center = new Point(left + (int) (width / 2), this.top + (int) (height / 2));
        spacing = computeSpacing();
        bounds = computeBounds();
        maxRadius = computeMaxRadius();
    }

    /**
     * Given in dp and stored in pixels; null makes draw fall back to spacing.
     */
    public void setOffsetX(Integer offsetX) {
        this.offsetX = offsetX != null ? ViewUtils.dpToPx(offsetX) : null;
    }

    public void setOffsetY(Integer offsetY) {
        this.offsetY = offsetY != null ? ViewUtils.dpToPx(offsetY) : null;
    }

    public final boolean isCircular() { return circular; }

    /**
     * The horizontal side of the screen the highlighted view sits on, as Gravity flags, so content
     * placed for it leans the same way.
     */
    public int getGravity() {
        // With a screen width of 1080, center x below 360 gives LEFT, above 720 gives RIGHT, and
        // 360 to 720 inclusive gives CENTER_HORIZONTAL.
        if (center.x < screenWidth / 3) return Gravity.LEFT;
        if (center.x > screenWidth * 2 / 3) return Gravity.RIGHT;
        return Gravity.CENTER_HORIZONTAL;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;

    }

    public View getView() {
        return viewRef.get();
    }

    public Rect getRect() {
        Rect rect = new Rect();
        bounds.round(rect);
        return rect;
    }

    public RectF getBounds() {
        return bounds;
    }

    /**
     * An exception is logged and swallowed, leaving any fields already written in place.
     */
    public void refresh() {
        try {
            if (viewRef.get() == null || viewRef.get() instanceof WebView || activityRef.get() == null) {
                return;
            }

            Activity activity = activityRef.get();
            View view = viewRef.get();
            int[] pos = ViewGeometry.getLocationOnScreen(view);

            Point point;
            // Here both the left and the top inset are subtracted from the view's location.
            if (JsonParser.isFullScreen(activity) && !ViewUtils.hasPermanentMenuKey()) {
                point = new Point(pos[0] - ViewUtils.getLeftInset(view.getContext()), pos[1] - ViewUtils.getTopInset(activity));
            } else {
                point = ViewUtils.toScreenPoint(pos[0], pos[1]);
            }

            width = view.getWidth();
            height= view.getHeight();
            left = point.x;
            top = point.y;
            padding = ViewUtils.dpToPx(8);

            circular = isRoundish();
            center = new Point(left + (int) (width / 2), top + (int) (height / 2));
            spacing = computeSpacing();
            bounds = computeBounds();
            maxRadius = computeMaxRadius();
        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }
    }
}
