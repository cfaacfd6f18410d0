/*
 * Describes a view the user touched as an ElementDescription tied to the current activity and
 * screen. captureViewAsync splits the work by view type. Web views are described by the JavaScript
 * bridge, which answers later through JsCaptureCallback. Native views are described synchronously
 * by buildViewInfo and passed straight to the callback. buildViewInfo chooses its method from the
 * native selector config; for a view inside an AdapterView or RecyclerView, it also describes that
 * list recursively and records the item's position from getChildPosition.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.WebViewJsBridge;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class ViewInfoUtil {


    /**
     * Climbs from childView until parentView is reached, keeping the ancestor just below it, then
     * asks the list for that item's position. Parents that are neither list type give 0, and so
     * does any exception, after it is logged. Note that 0 is also a valid first position.
     */
    public static int getChildPosition(View parentView, View childView) {
        try {

            ViewGroup currentParentView = (ViewGroup) childView.getParent();
            View currentChild = childView;
            while (currentParentView != null) {
                if (parentView == currentParentView) {
                    break;
                }

                else {
                    currentChild = currentParentView;
                    currentParentView = (ViewGroup) currentParentView.getParent();
                }
            }
            if (parentView instanceof AdapterView) {
                return ((AdapterView) parentView).getPositionForView(currentChild);
            } else if (parentView instanceof RecyclerView) {

                // position is looked up reflectively on the RecyclerView
                Object positionInt = parentView.getClass().getMethod("getChildLayoutPosition",
                        new Class[]{View.class}).invoke(parentView, currentChild);
                if (positionInt instanceof Integer) {
                    return (Integer) positionInt;

                } else {

                    return (Integer) positionInt;

                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());

        }
        return 0;
    }

    /**
     * Returns null when no activity is current, when the configured method is neither 1 nor 2, or
     * when anything throws.
     */
    public static ElementDescription buildViewInfo(View view, boolean captureChildren) {

        try {

            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (activity == null) {
                return null;
            }

            ElementDescription viewInfo = null;

            // the native config decides how the element gets described
            int feMethod = SelectorConfig.defaultFeMethod;
            // Failures while reading the config are ignored, and the default method is kept.
            try {
                AppConfig sdkData = ActivityTracker2.getInstance().getSdkData();
                SelectorConfig flags = sdkData != null ? sdkData.getFeFlags() : null;
                NativeConfig nativeFeFlags = flags != null ? flags.getNativeConfig() : null;
                if (nativeFeFlags != null) {
                    feMethod = nativeFeFlags.getFeMethod();
                }
            } catch (Exception ignored) {
            }

            if (feMethod == 1) {

                // Method 1 builds the description from a ViewHierarchyTracker's JSON and passes
                // captureChildren through.
                ViewHierarchyTracker tracker = new ViewHierarchyTracker(view, activity, captureChildren);
                JSONObject json = tracker.getTracker().toJson();
                viewInfo = new ElementDescription(json);
            } else if (feMethod == 2)
            {
                // Method 2 collects identifying fields one by one.
                int viewId = view.getId();
                CharSequence contentDescription = view.getContentDescription();
                String viewContentDescription = !TextUtils.isEmpty(contentDescription) ? contentDescription.toString() : null;
                String activityName = ViewUtils.getSimpleClassName(activity.getClass());
                String viewIdentifier = ViewUtils.collectText(new WeakReference(view));
                String className = ViewUtils.getSimpleClassName(view.getClass());
                String viewResourceName = null;
                // A resource name is looked up only for views that have an id; if the lookup
                // fails, the name stays null.
                if (viewId != View.NO_ID) {
                    try {
                        viewResourceName = view.getContext().getResources().getResourceEntryName(viewId);
                    } catch (Exception ignored) {
                    }
                }
                // Ids below 100 are recorded as -1; the resource name has already been taken from
                // the real id.
                if (viewId < 100) {
                    viewId = -1;
                }
                int viewIndex = -1;
                // Index among the direct parent's children, or -1 when the parent is not a
                // ViewGroup.
                ViewParent parent = view.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    viewIndex = ((ViewGroup) parent).indexOfChild(view);
                }
                int listIndex = -1;
                // For a view inside a list, the list is described recursively with captureChildren
                // false, and that call climbs again for nested lists. listIndex stays -1 when
                // there is no list.
                View listParent = findListParent(view);
                ElementDescription listParentInfo = null;
                if (listParent != null) {
                    listParentInfo = buildViewInfo(listParent, false);
                    listIndex = getChildPosition(listParent, view);
                }
                boolean isOnDialog = false;
                // The tag must hold an Integer, or the cast throws and the whole method returns
                // null. The value 2 means the view is on a dialog; other positive values defer to
                // a dialog-fragment check on the root view; zero or below means not on a dialog.
                if (view.getTag(R.id.abbi_CaptureViewsMapperAndTouchListener_onTouch_isOnDialog) != null) {
                    int isOnDialogValue = (int) view.getTag(R.id.abbi_CaptureViewsMapperAndTouchListener_onTouch_isOnDialog);
                    if (isOnDialogValue > 0) {
                        isOnDialog = (isOnDialogValue == 2) || ViewUtils.isInDialogFragment(view.getRootView());
                    }
                }
                NodePath cssSelector = ViewPaths.buildPath(view);
                viewInfo = new ElementDescription(
                        activityName,
                        null,
                        viewIdentifier,
                        viewId,
                        viewContentDescription,
                        viewResourceName,
                        className,
                        viewIndex,
                        isOnDialog,
                        cssSelector,
                        listParentInfo,
                        listIndex
                );
            }
            // The activity name and screen are set here for both methods, overwriting the name
            // that method 2 passed in.
            if (viewInfo != null) {
                viewInfo.setActivityName(ViewUtils.getSimpleClassName(activity.getClass()));
                viewInfo.setScreen(EventManager.getInstance().getCurrentView());
            }
            return viewInfo;
        } catch (Exception ex) {
            SdkLogger.error(ex.toString());
            return null;
        }
    }

    /**
     * Returns the nearest AdapterView or RecyclerView ancestor, or null once the chain reaches a
     * parent that is not a View, such as the root's.
     */
    public static View findListParent(View sourceView) {

        if (!(sourceView.getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) sourceView.getParent();

        while (parent != null) {
            if (parent instanceof AdapterView || parent instanceof RecyclerView) {
                return parent;
            } else if (parent.getParent() != null && parent.getParent() instanceof View) {
                parent = (ViewGroup) parent.getParent();
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * x and y are used only for web views. A native view is described at once, with isScrolling
     * passed as captureChildren, and the callback receives the result even when it is null.
     */
    public static void captureViewAsync(int x, int y, View view, boolean isScrolling, ViewCaptureCallback callback) {

        if (view instanceof WebView) {
            captureWebViewAsync(x, y, (WebView) view, callback);
        } else {
            ElementDescription description = buildViewInfo(view, isScrolling);
            if (callback != null) {
                callback.onCaptured(description);
            }
        }
    }

    public static void captureWebViewAsync(int x, int y, WebView view, final ViewCaptureCallback callback) {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        // The bridge answers later through JsCaptureCallback; a null current activity only leaves
        // the activity name unset there.
        WebViewJsBridge.getInstance().describeElementAt(x, y, new JsCaptureCallback(activity, callback));
    }
}
