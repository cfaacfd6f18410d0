/*
 * Passes the fetched screens and elements to the menu to start the captured-items flow. On failure
 * it posts an error dialog to the main thread.
 */
package abbi.io.abbisdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class ElementsAndScreensCallback implements ElementsListener {
    public final PowerModeMenu owner;
    public ElementsAndScreensCallback(PowerModeMenu owner){
        this.owner = owner;
    }

    @Override
    public void onSuccess(List screens, List elements) {
        // Unlike the error path, success is not posted to the main looper: the flow starts on
        // whichever thread the repository calls back on.
        PowerModeMenu.onElementsLoaded(this.owner, screens, elements);
    }

    @Override
    public void onError(Error error) {
        // a 403 response shows no dialog
        try {
            // Only a "403" message is suppressed; any other message shows the dialog.
            if (error == null || !"403".equals(error.getMessage())) {
                Handler mainLoopHandler = new Handler(Looper.getMainLooper());
                mainLoopHandler.post(new ElementsErrorRunnable(this));
            }
        } catch (Exception ex) {
            SdkLogger.error("failed to handle with onElementsAndScreensErrorResponse " + ex.getMessage());
        }
    }
}
