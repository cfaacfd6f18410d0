package abbi.io.abbisdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Maps each listener to the KeyboardUtils instance serving it.
     */
    public static HashMap listeners;
    public KeyboardToggleListener toggleListener;
    /**
     * Hidden height from the previous check, or -1 until the first check runs.
     */
    public int heightDiff;
    public boolean isKeyboardOpen;
    public static long lastChangeTime;
    public static int baseHeight;
    public static int keyboardHeight;
    public float density;
    /**
     * Null until the first notifying check; after that it holds the last shown state handed to the
     * listener.
     */
    public AtomicBoolean openState;
    public WeakReference viewRef;

    public KeyboardUtils(Activity activity, KeyboardToggleListener keyboardListener) {
        this.heightDiff = -1;
        this.isKeyboardOpen = false;
        this.density = 1.0F;
        this.openState = null;
        this.toggleListener = keyboardListener;
        View activityView = ViewUtils.getFrontRootView();
        // When a dialog is shown and there are at least two root views, the second-to-last root is
        // used instead of the front one.
        if (ViewUtils.isDialogShown()) {
            List<View> dialogs = ViewUtils.getRootViews();
            if (dialogs.size() > 1) {
                activityView = (View)dialogs.get(dialogs.size() - 2);
            }
        }

        ViewGroup parent = ViewUtils.findViewGroup(activityView);
        // Falls back to the activity's content frame when no view group is found from the chosen
        // root.
        if (parent == null) {
            View decorView = activity.getWindow().peekDecorView();
            if (decorView != null) {
                parent = (ViewGroup)decorView.findViewById(android.R.id.content);
            }
        }

        // The first child is held weakly for measuring, while the layout listener goes on the
        // parent's tree observer; with no child, nothing is registered and the density stays 1.
        if (parent != null && parent.getChildCount() > 0) {
            this.viewRef =  new WeakReference(parent.getChildAt(0));
            if (parent.getViewTreeObserver() != null) {
                parent.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }

            this.density = activity.getResources().getDisplayMetrics().density;
        }

    }

    public static int getKeyboardHeight() {
        return keyboardHeight;
    }

    public static int setKeyboardHeight(int height) {
        keyboardHeight = height;
        return height;
    }

    public static int setHeightDiff(KeyboardUtils utils, int diff) {
        utils.heightDiff = diff;
        return diff;
    }

    public static long setLastChangeTime(long time) {
        lastChangeTime = time;
        return time;
    }

    public static WeakReference getViewRef(KeyboardUtils utils) {
        return utils.viewRef;
    }

    public static AtomicBoolean setOpenState(KeyboardUtils utils, AtomicBoolean state) {
        utils.openState = state;
        return state;
    }

    public static boolean setKeyboardOpen(KeyboardUtils utils, boolean open) {
        utils.isKeyboardOpen = open;
        return open;
    }

    public static int getBaseHeight() {
        return baseHeight;
    }

    public static int setBaseHeight(int height) {
        baseHeight = height;
        return height;
    }

    public static int getHeightDiff(KeyboardUtils utils) {
        return utils.heightDiff;
    }

    public static float getDensity(KeyboardUtils utils) {
        return utils.density;
    }

    public static long getLastChangeTime() {
        return lastChangeTime;
    }

    public static boolean isKeyboardOpen(KeyboardUtils utils) {
        return utils.isKeyboardOpen;
    }

    public static int getLastKeyboardHeight() {
        return keyboardHeight;
    }

    public static AtomicBoolean getOpenState(KeyboardUtils utils) {
        return utils.openState;
    }

    public static KeyboardToggleListener getToggleListener(KeyboardUtils utils) {
        return utils.toggleListener;
    }

    public final void detach() {
        SdkLogger.debug("KeyboardUtils() remove - removeListener");
        this.toggleListener = null;
        // Clearing the listener first makes any ToggleCallbackRunner still queued skip its
        // notification.
        if (this.viewRef != null && this.viewRef.get() != null && ((View)this.viewRef.get()).getViewTreeObserver() != null) {
            ((View)this.viewRef.get()).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

    }

    public void onGlobalLayout() {
        ThreadPools.executeSerial(new KeyboardLayoutChecker(this));
    }

    public static void forceCloseKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService("input_method");
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            SdkLogger.error("forceCloseKeyboard " + ex.getMessage());
        }

    }

    /**
     * Posting a KeyboardHider lets callers on any thread have the hide run on the main thread.
     */
    public static void postHideKeyboard() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new KeyboardHider());
    }

    public static void removeListener(KeyboardToggleListener listener) {
        SdkLogger.debug("KeyboardUtils() remove - KeyboardToggleListener");
        if (listeners.containsKey(listener)) {
            ((KeyboardUtils)listeners.get(listener)).detach();
            listeners.remove(listener);
        }
    }

    public static void addListener(WeakReference activityRef, KeyboardToggleListener listener) {
        SdkLogger.debug("KeyboardUtils() add - KeyboardToggleListener");
        // Detaching an older instance first keeps one observer per listener; if the activity has
        // been collected, the listener ends up unregistered.
        removeListener(listener);
        if (activityRef.get() != null) {
            listeners.put(listener, new KeyboardUtils((Activity)activityRef.get(), listener));
        }
    }

    static {
        // The base height starts at -1 so that the first check adopts its own reading.
        listeners = new HashMap();
        lastChangeTime = System.currentTimeMillis();
        baseHeight = -1;
    }
}
