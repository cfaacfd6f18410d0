/*
 * Puts itself in place of the Window.Callback of the started activity's window and of other root
 * views, keeps each replaced callback, and forwards every window event to the replaced callback of
 * whichever window holds focus. onActivityStarted records the activity and swaps its callback;
 * hookWindow and attachToViews extend the swap to the root views from ViewUtils.getRootViews,
 * wrapping each in a WindowHook; onActivityPaused puts saved callbacks back and clears
 * hookedWindows; onActivityResumed forgets callbacks stored for that activity and for collected
 * ones. Every forwarder goes through getActiveCallback, which reads activityRef, hookedWindows and
 * callbacks.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class WindowCallbackHook implements Window.Callback {
    /**
     * Static, so shared by every instance; only the callback swap in onActivityStarted takes it.
     */
    public static final Object LOCK = new Object();
    /**
     * One entry per root view whose callback was captured; attachToViews and onActivityStarted
     * add, onActivityPaused restores and empties.
     */
    public List<WindowHook> hookedWindows = new ArrayList<>();
    /**
     * Starts as an empty reference so get() returns null before the first onActivityStarted rather
     * than the field being null.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(null);

    /**
     * WeakReference does not override equals, so keys compare by identity: each storeCallback adds
     * a new entry even for an activity already present, which is why findCallback scans every
     * entry and removeCallbacksFor sweeps them.
     */
    public Map<WeakReference<Activity>, Window.Callback> callbacks = new HashMap<>();

    /**
     * Root views are refreshed first; then the current activity's window callback, if not already
     * this and of a hookable class, is saved and replaced.
     */
    public void hookWindow() {
        try {
            attachToViews();

            if (activityRef.get() != null && activityRef.get().getWindow() != null) {
                final Window.Callback activeCallback = activityRef.get().getWindow().getCallback();
                // Comparing with this keeps the hook from saving itself as the original, which
                // would make forwarding call back into this object.
                if (activeCallback != null && !activeCallback.equals(this)) {
                    if (isHookable(activeCallback.getClass().getCanonicalName())) {
                        storeCallback(activityRef.get(), activeCallback);
                        activityRef.get().getWindow().setCallback(this);
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Afterwards getCurrentCallback finds nothing for that activity until a callback is stored for
     * it again.
     */
    public void onActivityResumed(Activity activity) {
        removeCallbacksFor(activity);
    }

    public final void storeCallback(final Activity activity, final Window.Callback callback) {
        try {
            callbacks.put(new WeakReference<>(activity), callback);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Only the one class name compared below is refused: hookWindow and attachToViews do not
     * replace such a callback, and getActiveCallback never returns one from hookedWindows.
     */
    public final boolean isHookable(String className) {
        if (className.equals("com.workday.talklibrary.services.TalkAnywhereService.WindowCallbackWithTwoFingerSwipeDetectionDecorator")) {
            return false;
        }

        return true;
    }

    /**
     * Picks the forwarding target in three steps: the stored callback of the current activity when
     * its decor view has window focus and is the front root view; otherwise the saved callback of
     * the hooked root view equal to the focused root; otherwise, after no match or a logged
     * exception, getCurrentCallback, which may be null.
     */
    public final Window.Callback getActiveCallback() {
        try {
            View focusedView = ViewUtils.getFrontRootView();
            if (activityRef.get() != null) {
                if (activityRef.get().getWindow() != null && activityRef.get().getWindow().peekDecorView() != null && activityRef.get().getWindow().peekDecorView().hasWindowFocus() && activityRef.get().getWindow().peekDecorView().equals(focusedView)) {
                    return getCurrentCallback();
                }
            }

            // When the front root view is missing or unfocused, the activity's root view from
            // ViewUtils.findRootView stands in as the focused one.
            if (activityRef.get() != null && (focusedView == null || !focusedView.hasWindowFocus())) {
                focusedView = ViewUtils.findRootView(activityRef.get(), true);
            }

            for (WindowHook window : hookedWindows) {
                View view = window.getView();

                // Skip empty containers and those whose activity has no focus or an inactive window
                if (!(view instanceof ViewGroup) || (((ViewGroup) view).getChildCount() != 0 &&
                        (((ViewGroup) view).getChildCount() <= 0 ||
                        !(((ViewGroup) view).getChildAt(0).getContext() instanceof Activity) ||
                        (((Activity)((ViewGroup) view).getChildAt(0).getContext()).hasWindowFocus() &&
                                (((Activity)((ViewGroup) view).getChildAt(0).getContext()).getWindow() == null ||
                                        ((Activity)((ViewGroup) view).getChildAt(0).getContext()).getWindow().isActive()))))){

                    // Reached for views that are not ViewGroups and for non-empty ViewGroups whose
                    // first child's context is not an Activity, or is an Activity with window
                    // focus and a missing or active window; the hook is chosen only if its view is
                    // the focused root and its saved callback is hookable.
                    if (view != null && window.getCallback() != null && view.equals(focusedView) && isHookable(window.getCallback().getClass().getCanonicalName())) {
                        return window.getCallback();
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }

        return getCurrentCallback();
    }

    /**
     * Returns the value of the last matching entry in iteration order; HashMap order is
     * unspecified, so with several entries for one activity any of them may come back. Null for a
     * null activity or no match.
     */
    public final Window.Callback findCallback(Activity activity) {
        if (activity == null) {
            return null;
        }
        Window.Callback callback = null;

        try {
            for (Map.Entry<WeakReference<Activity>, Window.Callback> callbackEntry : callbacks.entrySet()) {
                if (callbackEntry.getKey().get() != null && callbackEntry.getKey().get().equals(activity)) {
                    callback = callbackEntry.getValue();
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }

        return callback;
    }

    public final Window.Callback getCurrentCallback() {
        return findCallback(activityRef.get());
    }

    /**
     * Removes entries for this activity and those whose activity was collected; iterator.remove
     * lets the map shrink during the loop without ConcurrentModificationException.
     */
    public final void removeCallbacksFor(Activity activity) {
        try {
            Iterator<Map.Entry<WeakReference<Activity>, Window.Callback>> iterator = callbacks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<WeakReference<Activity>, Window.Callback> callback = iterator.next();
                if (callback.getKey().get() == null || callback.getKey().get().equals(activity)) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * For each root view, an existing hook is updated with the view's current callback; otherwise
     * a new WindowHook is kept only if it captured a callback other than this, and hookable ones
     * get this installed on the view.
     */
    public final void attachToViews() {
        List<View> rootViews = ViewUtils.getRootViews();
        if (!rootViews.isEmpty()) {
            for (View view : rootViews) {
                // Root views tagged with this string are left untouched.
                if (view.getTag() != null && view.getTag().equals("WALKME_VIEW")) {
                    continue;
                }
                boolean handled = false;
                WindowHook existingWindow = null;
                for (WindowHook window : hookedWindows) {
                    if (window.getView() != null && window.getView().equals(view)) {
                        handled = true;
                        existingWindow = window;

                        break;
                    }
                }

                // handled and existingWindow are set together, so the else branch runs exactly
                // when no hook matched.
                if (existingWindow != null) {
                    existingWindow.update(view);
                } else if (!handled) {
                    WindowHook window = new WindowHook(this, view);
                    // WindowHook records null when the view already has this as its callback, so
                    // such views are not added again.
                    if (window.getCallback() != null && window.getCallback() != this) {
                        hookedWindows.add(window);
                        if (isHookable(window.getCallback().getClass().getCanonicalName())) {
                            ViewUtils.setWindowCallback(view, this);
                        }
                    }
                }
            }
        }
    }

    /**
     * For an ActivityGroup with a current child activity, that child is the one tracked and
     * hooked.
     */
    public void onActivityStarted(Activity activity) {
        try {
            if (activity instanceof ActivityGroup) {
                ActivityGroup activityGroup = (ActivityGroup) activity;
                if (activityGroup.getCurrentActivity() != null) {
                    activity = activityGroup.getCurrentActivity();
                }
            }

            // Set before any check, so getActiveCallback and getCurrentCallback target the most
            // recently started activity even if the swap below is skipped.
            activityRef = new WeakReference<>(activity);
            if (activity.getWindow() != null && (activity.getWindow().getCallback() == null || !activity.getWindow().getCallback().equals(this))) {
                synchronized (LOCK) {
                    // Checked again under LOCK so two concurrent starts do not both save and
                    // replace the callback.
                    if (activity.getWindow().getCallback() == null || !activity.getWindow().getCallback().equals(this)) {
                        if (isHookable(activity.getWindow().getCallback().getClass().getCanonicalName())) {
                            storeCallback(activity, activity.getWindow().getCallback());
                        }
                        // Without a decor view the original callback is stored but the window
                        // keeps it.
                        View decorView = activity.getWindow().peekDecorView();
                        if (decorView != null) {
                            hookedWindows.add(new WindowHook(this, decorView));
                            activity.getWindow().setCallback(this);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to start " + e.getMessage());
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Each event method below follows this pattern: it resolves the target on every call,
        // since focus can move between windows, and returns false or null when no callback is
        // found.
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            return activeCallback.dispatchGenericMotionEvent(event);
        }

        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            return activeCallback.dispatchKeyEvent(event);
        }

        return false;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            return activeCallback.dispatchKeyShortcutEvent(event);
        }

        return false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            return activeCallback.dispatchPopulateAccessibilityEvent(event);
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            return activeCallback.dispatchTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            return activeCallback.dispatchTrackballEvent(event);
        }

        return false;
    }

    /**
     * Restores each hooked root view's saved callback and empties hookedWindows, so later
     * attachToViews or onActivityStarted calls build hooks afresh.
     */
    public void onActivityPaused(Activity activity) {
        try {
            for (WindowHook window : hookedWindows) {
                if (window.getView() != null && window.getCallback() != null) {
                    ViewUtils.setWindowCallback(window.getView(), window.getCallback());
                }
            }
            hookedWindows.clear();

            // The window gets back the callback stored for activityRef's activity, the most
            // recently started one, and only if it still points at this.
            if (activity != null && activity.getWindow().getCallback() != null) {
                if (activity.getWindow().getCallback().equals(this)) {
                    activity.getWindow().setCallback(getCurrentCallback());
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            activeCallback.onActionModeFinished(mode);
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            activeCallback.onActionModeStarted(mode);
        }
    }

    @Override
    public void onAttachedToWindow() {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            activeCallback.onAttachedToWindow();
        }
    }

    @Override
    public void onContentChanged() {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            activeCallback.onContentChanged();
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            return activeCallback.onCreatePanelMenu(featureId, menu);
        }

        return false;
    }

    @Override
    public View onCreatePanelView(int featureId) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            return activeCallback.onCreatePanelView(featureId);
        }

        return null;
    }

    @Override
    public void onDetachedFromWindow() {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            activeCallback.onDetachedFromWindow();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            return activeCallback.onMenuItemSelected(featureId, item);
        }

        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            return activeCallback.onMenuOpened(featureId, menu);
        }

        return false;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            activeCallback.onPanelClosed(featureId, menu);
        }
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            return activeCallback.onPreparePanel(featureId, view, menu);
        }

        return false;
    }

    @Override
    public boolean onSearchRequested() {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            return activeCallback.onSearchRequested();
        }

        return false;
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            return activeCallback.onSearchRequested(searchEvent);
        }

        return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            activeCallback.onWindowAttributesChanged(attrs);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Unlike the other forwarders, this one logs and swallows exceptions raised while
        // forwarding.
        try {
            Window.Callback activeCallback = getActiveCallback();
            if (activeCallback != null) {
                activeCallback.onWindowFocusChanged(hasFocus);
            }
        } catch (Exception ex) {
            SdkLogger.error("failed to handle with onWindowFocusChanged " + ex.getMessage());
        }
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            return activeCallback.onWindowStartingActionMode(callback);
        }

        return null;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        Window.Callback activeCallback = getActiveCallback();
        if (activeCallback != null) {
            return activeCallback.onWindowStartingActionMode(callback, type);
        }

        return null;
    }
}
