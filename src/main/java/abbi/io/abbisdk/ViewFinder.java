/*
 * Static helpers that hit-test the live view tree. They walk children recursively to collect every
 * shown view not carrying the skip tag, either under a point or around a rectangle. They then trim
 * that list to the topmost candidates, keeping clickable-and-focusable views and dropping entries
 * that match the app config's ignored views. Views are held through WeakReference, and the helpers
 * check for cleared references. The class also posts RecyclerScrollTask and AppBarCollapseTask to
 * the main looper, and RecyclerScrollTask calls back into findAppBarLayout and collapseAppBar.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class ViewFinder
{
    /**
     * Returns the view treated as hit at window point (x, y), or null when nothing is collected.
     * The collected list keeps earlier siblings before later ones, with a group replaced by its
     * hit descendants, and the last entry after filtering is returned. Example: collected siblings
     * [image, button, label], where button has the smallest area containing the point and label is
     * neither clickable nor focusable; label is removed and button is returned.
     */
    public static View findTopmostViewAt(WeakReference<ViewGroup> rootViewGroup, int x, int y) {

        View target = null;
        ArrayList<WeakReference<View>> views = collectViewsAt(rootViewGroup, x, y);

        // With one entry or none there is nothing to choose between, so the list is used as
        // collected.
        if (views.size() > 1)
        {
            Rect minBounds = null;
            int minBoundsTag = -1;

            //find view with min bounds from all collected views and its tag
            for (int i = 0; i < views.size(); i++) {

                View view = views.get(i).get();
                if (view == null) continue;

                Rect bounds = new Rect();
                view.getGlobalVisibleRect(bounds);
                if (bounds.contains(x, y)) {
                    // Strict less-than keeps the earliest of equal-area views. Collection used the
                    // window location with full size, while this test uses the global visible
                    // rect, so a collected view can fail here; if none passes, minBoundsTag stays
                    // -1 and no filtering happens.
                    if (minBounds == null || (bounds.height() * bounds.width()) < (minBounds.height() * minBounds.width())) {
                        minBounds = bounds;
                        minBoundsTag = i;
                    }
                }
            }

            //loop below min view in hierarchy and remove all non-clickable views
            if (minBoundsTag != -1) {

                int i = minBoundsTag + 1;

                while (i < views.size() && i <= views.size() - 1) {

                    View view = views.get(i).get();
                    // A later entry survives only if it is clickable and focusable, or if it is a
                    // group with a visible child under the point and matches no ignored element;
                    // cleared references are removed. Entries before the smallest view are never
                    // touched.
                    if (view == null || (!(view.isClickable() && view.isFocusable())) &&
                            (!(view instanceof ViewGroup) || !hasVisibleChildAt((ViewGroup) view, x, y) || isRegisteredElement(view))) {
                        views.remove(i);
                    } else {
                        i++;
                    }
                }
            }
        }

        //define target
        if (views.size() > 0) {
            // The result may be null if the last reference has been cleared.
            target = views.get(views.size() - 1).get();
        }

        return target;
    }

    /**
     * Finds and returns AppBarLayout object among the direct children of the ViewGroup
     * Returns null if not found
     */
    public static Object findAppBarLayout(ViewGroup list) {

        try {
            if (list != null) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (AppBarLayout.class.isInstance(list.getChildAt(i))) {
                        return list.getChildAt(i);
                    }
                }
            }
        } catch (Throwable e) {
            SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
        }

        return null;
    }

    /**
     * Filters ArrayList removing views with not topmost hierarchical depth that are not defined as clickable or focusable
     */
    public static ArrayList<WeakReference<View>> filterTopmostViews(WeakReference<ViewGroup> rootViewGroup, Rect r) {

        ArrayList<WeakReference<View>> views = collectViewsIntersecting(rootViewGroup, r);

        try {
            if (views.size() > 1) {

                Rect minBounds = null;
                int minBoundsTag = -1;

                //find view with min bounds from all collected views and its tag
                for (int i = 0; i < views.size(); i++) {

                    WeakReference<View> viewRef = views.get(i);

                    final Rect bounds = new Rect();

                    if (viewRef.get() == null) continue;

                    viewRef.get().getGlobalVisibleRect(bounds);
                    if (bounds.contains(r)) {
                        if (minBounds == null || (bounds.height() * bounds.width()) < (minBounds.height() * minBounds.width())) {
                            minBounds = bounds;
                            minBoundsTag = i;
                        }
                    }
                }

                //loop below min view in hierarchy and remove all non-clickable views
                if (minBoundsTag != -1) {

                    int i = minBoundsTag + 1;

                    while (i < views.size() && i <= views.size() - 1) {
                        WeakReference<View> viewRef = views.get(i);
                        if (viewRef.get() != null && isRegisteredElement(viewRef.get())) {
                            // remove(Object) drops this very element, because each entry is a
                            // distinct WeakReference compared by identity; i stays put so the next
                            // entry shifts into place.
                            views.remove(viewRef);
                        } else if (viewRef.get() != null && (!(viewRef.get().isClickable() && viewRef.get().isFocusable())) &&
                                (!(viewRef.get() instanceof ViewGroup) || !hasChildIntersecting((ViewGroup) viewRef.get(), r))) {
                            views.remove(viewRef);
                        } else {
                            i++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On an exception the partly trimmed list is returned.
            SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
        }

        return views;
    }

    /**
     * Returns at once; the scroll runs later on the main thread, so the method can be called from
     * any thread.
     */
    public static void smoothScrollRecycler(RecyclerView recycler, int position)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new RecyclerScrollTask(recycler, position));
    }

    /**
     * Anything that is not an AppBarLayout, null included, is ignored without logging; otherwise
     * the collapse is queued on the main looper.
     */
    public static void collapseAppBar(final Object appBarLayout) {

        if (appBarLayout instanceof AppBarLayout) {
            new Handler(Looper.getMainLooper()).post(new AppBarCollapseTask(appBarLayout));
        }
    }

    /**
     * Returns true when the view's ElementDescription, built by ViewInfoUtil.buildViewInfo(view,
     * true), equals an entry of the SDK data's ignored-views list. Missing SDK data, an empty
     * list, a null description or any exception gives false, and the empty check avoids building
     * the description at all.
     */
    public static boolean isRegisteredElement(View view)
    {
        try
        {
            AppConfig sdkData = ActivityTracker2.getInstance().getSdkData();

            if (sdkData != null)
            {
                ArrayList<ElementDescription> ignored = sdkData.getIgnoredViews();

                //no ignored views = not registered - count such as trackable
                if (ignored.size() == 0) return false;

                ElementDescription viewInfo = ViewInfoUtil.buildViewInfo(view, true);

                if (viewInfo != null) {
                    for (ElementDescription description : ignored) {
                        if (description.equals(viewInfo)) {
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception ignored)
        {
        }

        return false;
    }


    /**
     * Returns 'true' if ViewGroup has a direct child view element which is visible at coordinate x & y
     */
    public static boolean hasVisibleChildAt(ViewGroup group, int x, int y) {

        final Rect rv = new Rect();
        group.getGlobalVisibleRect(rv);

        for (int i = 0; i < group.getChildCount(); i++) {
            View childView = group.getChildAt(i);
            final Rect r = new Rect();
            childView.getGlobalVisibleRect(r);
            if (r.intersect(rv)) {
                if (r.contains(x,y)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns 'true' if ViewGroup has a direct child view element which intersects with the global rect 'r'
     */
    public static boolean hasChildIntersecting(ViewGroup group, Rect r) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View childView = group.getChildAt(i);
            final Rect global = new Rect();
            childView.getGlobalVisibleRect(global);
            if (global.intersect(r)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recursively collects all child views containing the point (x,y)
     */
    public static ArrayList<WeakReference<View>> collectViewsAt(WeakReference<ViewGroup> vg, int x, int y)
    {
        ArrayList<WeakReference<View>> result = new ArrayList<>();

        // A cleared root yields an empty list, and the loop condition rechecks the reference on
        // every pass.
        if (vg.get() == null) return result;

        Rect r = new Rect(0,0,0,0);

        try
        {
            int i = 0;
            while (vg.get() != null && i < vg.get().getChildCount())
            {
                View v = vg.get().getChildAt(i);

                // Skipping a view also skips its whole subtree, because recursion only happens
                // further down.
                if (!v.isShown() || (v.getTag() !=null && v.getTag().equals("WALKME_VIEW"))) {
                    SdkLogger.debug(LogCategory.FIND_ELEMENT, "view is invisible, or WALKME_VIEW");
                    i++;
                    continue; // ignore views that are not visible or SDK views
                }

                int[] location = ViewGeometry.getLocationInWindow(v);
                int viewX = location[0];
                int viewY = location[1];
                r.set(viewX, viewY, viewX + v.getWidth(), viewY + v.getHeight());

                if (r.contains(x, y))
                {
                    try {
                        //check if the view is non-transparent
                        if (v.getAlpha() > 0.3) {
                            result.add(new WeakReference<>(v));
                        }

                        //it if is ViewGroup - check Childrens
                        if (v instanceof ViewGroup) {

                            //recoursively (!) collect views below coordinates (x,y)
                            ArrayList<WeakReference<View>> children = collectViewsAt(new WeakReference<>((ViewGroup) v), x, y);

                            if (children.size() > 0) {
                                // Removes v only if it passed the alpha test and was added;
                                // otherwise nothing matches and the loop ends without a removal.
                                for (WeakReference<View> collected : result) {
                                    if (collected.get() != null && collected.get().equals(v)) {
                                        result.remove(collected);
                                        break;
                                    }
                                }
                            }
                            result.addAll(children);
                        }
                    } catch (Exception e) {
                        // A failure for one child is logged, and the walk continues with the next
                        // child.
                        SdkLogger.error(LogCategory.FIND_ELEMENT, "capture contains || intersect" + e);

                    }
                }
                i++;
            }
        }
        catch (Exception ignored)
        {
        }

        // Also reached after a silenced exception outside a child's block, returning what was
        // collected so far.
        return result;
    }

    /**
     * Recursively collects all child views 'intersecting' with the rect 'r'
     */
    public static ArrayList<WeakReference<View>> collectViewsIntersecting(WeakReference<ViewGroup> vg, Rect r)
    {
        ArrayList<WeakReference<View> > result = new ArrayList<>();

        if (vg.get() == null) return result;

        Rect v_r = new Rect(0,0,0,0);

        try
        {
            int i = 0;
            while (vg.get() != null && i < vg.get().getChildCount())
            {
                View v = vg.get().getChildAt(i);
                if (!v.isShown() || (v.getTag() !=null && v.getTag().equals("WALKME_VIEW"))) {
                    SdkLogger.debug(LogCategory.FIND_ELEMENT, "view is invisible, or WALKME_VIEW");
                    i++;
                    continue; // ignore hidden views
                }
                v.getGlobalVisibleRect(v_r);
                // A successful intersect shrinks v_r to the overlap, and the overlap contains r
                // exactly when the full visible rect does, so the containment test below still
                // holds. Example: v_r (0,0)-(100,100) and r (10,10)-(20,20) give an overlap equal
                // to r, so contains(r) is true.
                if (v_r.intersect(r) || v_r.contains(r))
                {
                    try {
                        //check if the view is non-transparent
                        if (v.getAlpha() > 0.3 && v_r.contains(r)) {
                            result.add(new WeakReference<>(v));
                        }

                        //it if is ViewGroup - check Childrens
                        if (v instanceof ViewGroup) {

                            //recoursively (!) collect views intersecting rect 'r'
                            ArrayList<WeakReference<View>> children = collectViewsIntersecting(new WeakReference<>((ViewGroup) v), r);

                            // The identity test works because v, if it was added, is the last
                            // entry right before the recursion; if v failed the alpha or
                            // containment test, nothing is removed.
                            if (children.size() > 0 && !result.isEmpty() && result.get(result.size() - 1).get() == v) {
                                //remove parent view to prioritize child views
                                result.remove(result.size() - 1);
                            }
                            result.addAll(children);
                        }
                    } catch (Exception e) {
                        SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
                    }
                }


                i++;
            }
        }
        catch (Exception e)
        {
            // An error outside a child's block stops the walk and is logged, and the partial list
            // is returned.
            SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
        }

        return result;
    }
}
