/*
 * Completes a WebView interaction: when the asynchronous capture returns a description, the first
 * visible element whose description contains that path is marked touched and re-enabled. No match,
 * or an empty capture, changes nothing.
 */
package abbi.io.abbisdk;

/**
 * WebViewUpdateCallback - Handles WebView-specific interaction updates asynchronously.
 */
public class WebViewUpdateCallback implements ViewCaptureCallback {

    public final InteractionUpdateTask parentTask;

    public WebViewUpdateCallback(InteractionUpdateTask parentTask) {
        this.parentTask = parentTask;
    }

    @Override
    public void onCaptured(ElementDescription elementDesc) {
        if (elementDesc != null) {
            // Uses the manager held by the parent task, so the reset applies to the same manager
            // that queued the interaction.
            ElementState state = ElementStateManager.findElementByDescription(parentTask.manager, elementDesc);
            ElementStateManager.updateElement(parentTask.manager, state);
        }
    }

    @Override
    public void onEmpty() {
        // no action required
    }
}
