/*
 * A singleton list of RegistryListener objects. register and unregister edit the list, and the two
 * dispatch methods walk it in registration order, calling forwardTouch or reportVisibility on each
 * listener.
 */
package abbi.io.abbisdk;

import android.view.MotionEvent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide registry that passes the current activity's window touches and focus changes
 * (from SdkActivityDelegate) to the campaign overlays and power-mode screens registered here.
 * Listeners register and unregister from any thread, often while a dispatch runs, so the list is
 * copy-on-write; registering the same listener twice keeps one entry.
 */
public class PromotionRegistry2 {
    /**
     * Eager singleton; getInstance returns this same object, so all callers share one list.
     */
    public static final PromotionRegistry2 INSTANCE = new PromotionRegistry2();

    public final CopyOnWriteArrayList<RegistryListener> listeners = new CopyOnWriteArrayList<>();

    public static PromotionRegistry2 getInstance() {
        return INSTANCE;
    }

    public void register(RegistryListener listener) {
        // Null is ignored, so dispatch never meets a null entry.
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void unregister(RegistryListener listener) {
        // Removing a listener that is not registered, or null, leaves the list unchanged.
        listeners.remove(listener);
    }

    /**
     * A failing listener is logged and the others still get the event.
     */
    public void dispatchTouch(MotionEvent event) {
        // The loop walks a snapshot taken when it starts. A listener added during dispatch gets
        // the next event, and one removed during dispatch still gets this one.
        for (RegistryListener listener : listeners) {
            try {
                listener.forwardTouch(event);
            } catch (Exception e) {
                SdkLogger.error("failed to dispatch touch " + e.getMessage());
            }
        }
    }

    /**
     * Same guard as dispatchTouch; every listener gets the same hasFocus value.
     */
    public void dispatchWindowFocus(boolean hasFocus) {
        for (RegistryListener listener : listeners) {
            try {
                listener.reportVisibility(hasFocus);
            } catch (Exception e) {
                SdkLogger.error("failed to dispatch window focus " + e.getMessage());
            }
        }
    }

    public interface RegistryListener {
        /**
         * A touch on the current activity's window, before the app handles it. Named forwardTouch
         * rather than onTouchEvent because views implement this too.
         */
        void forwardTouch(MotionEvent event);

        /**
         * The current activity's window gained (true) or lost (false) focus.
         */
        void reportVisibility(boolean hasFocus);
    }
}
