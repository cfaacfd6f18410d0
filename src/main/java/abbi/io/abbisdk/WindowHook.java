/*
 * Pairs a root view with the Window.Callback it had before WindowCallbackHook replaced it, both
 * held weakly so the pair keeps neither alive. The constructor records null instead of the owner
 * itself, and update keeps the old callback when the view now points at the owner, so forwarding
 * never loops back into the hook.
 */
package abbi.io.abbisdk;

import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;

public class WindowHook {
    public WeakReference<View> viewRef;
    public WeakReference<Window.Callback> callbackRef;
    public final WindowCallbackHook owner;

    public WindowHook(WindowCallbackHook hook, View view) {
        owner = hook;
        viewRef = new WeakReference<>(view);
        Window.Callback callback = ViewUtils.getWindowCallback(view);
        callbackRef = new WeakReference<>((callback != null && callback.equals(hook)) ? null : callback);
    }

    public Window.Callback getCallback() {
        return callbackRef != null ? (Window.Callback)callbackRef.get() : null;
    }

    public void update(View view) {
        viewRef = new WeakReference<>(view);
        Window.Callback callback = ViewUtils.getWindowCallback(view);
        if(callback != owner) {
            callbackRef = new WeakReference<>(callback);
        }
    }

    public View getView() {
        return viewRef.get();
    }
}
