/*
 * Handles one user interaction on a pool thread. For a WebView it starts an asynchronous capture,
 * and WebViewUpdateCallback matches the captured description against the visible elements. For any
 * other view it matches the view itself against the visible temporary elements. Either way a match
 * is reset through ElementStateManager.updateElement, and no match leaves every state unchanged.
 */
package abbi.io.abbisdk;

import android.view.View;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * InteractionUpdateTask - Handles asynchronous updates when views are interacted with.
 */
public class InteractionUpdateTask implements Runnable {

    public final ElementStateManager manager;
    public final WeakReference<View> viewRef;
    public final int interactionType;
    public final int interactionValue;

    public InteractionUpdateTask(ElementStateManager manager, WeakReference<View> viewRef, int interactionType, int interactionValue) {
        this.manager = manager;
        this.viewRef = viewRef;
        this.interactionType = interactionType;
        this.interactionValue = interactionValue;
    }

    @Override
    public void run() {
        try {
            // A cleared weak reference is not a WebView, so it takes the native path, where
            // getElementForView returns null and nothing is reset.
            if (viewRef.get() instanceof WebView) {
                ViewInfoUtil.captureWebViewAsync(interactionType, interactionValue, (WebView) viewRef.get(), new WebViewUpdateCallback(this));
            } else {
                // Handle native view interaction
                ElementState state = ElementStateManager.getElementForView(this.manager, viewRef);
                ElementStateManager.updateElement(this.manager, state);
            }
        } catch (Exception ex) {
            // Errors are logged rather than rethrown, so they do not escape into the pool thread.
            SdkLogger.error("updateStateForInteractedView() exception at: %s", ex.getMessage());
        }
    }
}
