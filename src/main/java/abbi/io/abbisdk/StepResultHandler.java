/*
 * Handles the bridge's answer for the element under a tapped WebView point. A failure ends
 * navigation. A result prepares the navigator's state from its web description, then appends that
 * description to the cache or clears the cache, and highlights its frame. Null results or data are
 * ignored and exceptions are swallowed.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.ElementResultListener;

import android.graphics.RectF;

import java.lang.ref.WeakReference;

public class StepResultHandler implements ElementResultListener {
    public final ElementNavigator owner;
    public final boolean addToHistory;

    public StepResultHandler(ElementNavigator owner, boolean addToHistory) {
        this.owner = owner;
        this.addToHistory = addToHistory;
    }

    @Override
    public void onFailure() {
        owner.listener.onFinish();
    }

    @Override
    public void onElement(Campaign elementResult) {
        try {
            if (elementResult == null || elementResult.getData() == null) {
                return;
            }
            // Always passes true, so this first lookup never pins the anchor, whatever
            // addToHistory is.
            owner.prepareStep(elementResult.getData().getWebElementDescription(), true);
            if (addToHistory) {
                owner.steps.add(elementResult.getData().getWebElementDescription());
            } else {
                // When not adding, the cache is emptied, so the next showCurrentStep at depth 0
                // asks the bridge again.
                owner.steps.clear();
            }
            // A null description gives a null frame, so the highlight then carries neither a view
            // nor a frame.
            RectF frame = elementResult.getData().getWebElementDescription() != null ? elementResult.getData().getWebElementDescription().getFrame() : null;

            owner.listener.onHighlight(new WeakReference(null), frame, addToHistory);
        } catch (Exception ignored) {
        }
    }
}
