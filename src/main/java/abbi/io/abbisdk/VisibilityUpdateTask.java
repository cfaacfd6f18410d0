/*
 * Applies a batch of web element visibility reports from the JS bridge to the tracked states. Only
 * keys already in the loaded set are updated, that is keys whose description the bridge has
 * returned; the others are skipped. VISIBLE sets shown and dismissed, INVISIBLE keeps dismissed
 * and clears shown, and any other value clears both and removes the key from the loaded set.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.Visibility;

import java.util.HashMap;
import java.util.Iterator;

/**
 * VisibilityUpdateTask - Handles asynchronous processing of element visibility changes.
 */
public class VisibilityUpdateTask implements Runnable {

    public final ElementStateManager manager;
    public final HashMap<String, Visibility> visibilityMap;

    public VisibilityUpdateTask(ElementStateManager manager, HashMap<String, Visibility> visibilityMap) {
        this.manager = manager;
        this.visibilityMap = visibilityMap;
    }

    @Override
    public void run() {
        Iterator<String> i = visibilityMap.keySet().iterator();
        while (i.hasNext()) {
            String key = i.next();
            if (ElementStateManager.getLoadedElementKeys(this.manager).contains(key) && this.visibilityMap.get(key) != null) {
                Visibility visibility = this.visibilityMap.get(key);
                ElementState state = ElementStateManager.getElementsByKey(this.manager).get(key);
                // A loaded key whose state has been removed is skipped and stays in the loaded
                // set.
                if (state == null) continue;
                if (visibility == Visibility.VISIBLE) {
                    state.setShown(true);
                    state.setDismissed(true);
                } else if (visibility == Visibility.INVISIBLE) {
                    state.setDismissed(true);
                    // Read before shown is cleared, so focused is set only on a change from shown
                    // to hidden.
                    if (state.isShownFlag()) {
                        state.setFocused(true);
                    }
                    state.setShown(false);
                } else {
                    // Removing the key makes updateVisibilityStates ask the bridge about this
                    // element again on a later tick.
                    ElementStateManager.getLoadedElementKeys(this.manager).remove(key);
                    if (state.isShownFlag()) {
                        state.setFocused(true);
                    }
                    state.setShown(false);
                    state.setDismissed(false);
                }
            }
        }
    }
}
