/*
 * Applies a screen change on a pool thread. It empties the set of web elements the bridge has
 * answered and replaces the manager's visible set with the elements filtered for the new screen.
 * It then walks the previously visible elements, and any that left the visible set or that ignore
 * the screen lose shown and dismissed, with focused set if they had been shown. Last, it records
 * the new screen as the pending screen key.
 */
package abbi.io.abbisdk;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ScreenChangeTask - Handles screen change updates and element visibility reset.
 */
public class ScreenChangeTask implements Runnable {

    public final ElementStateManager manager;
    public final String newScreen;

    public ScreenChangeTask(ElementStateManager manager, String newScreen) {
        this.manager = manager;
        this.newScreen = newScreen;
    }

    @Override
    public void run() {
        try {
            ElementStateManager.getLoadedElementKeys(this.manager).clear();

            // Captured before the swap so the old set can be compared against the new one.
            ConcurrentHashMap<String, ElementState> previousVisible = ElementStateManager.getVisibleElements(this.manager);

            // With no elements known the old visible set is kept, and the loop below then changes
            // nothing because every state lookup returns null.
            if (ElementStateManager.getElementsByKey(this.manager).size() > 0) {
                // replace the visible elements with the ones of the new screen
                ElementStateManager.setVisibleElements(this.manager, ElementStateManager.filterElements(this.manager, newScreen));
            }

            Iterator<String> i = previousVisible.keySet().iterator();
            while (i.hasNext()) {
                String key = i.next();
                ElementState state = ElementStateManager.getElementsByKey(this.manager).get(key);
                // Elements that ignore the screen are reset even though they stay visible, so they
                // are detected afresh on the new screen.
                boolean isToolTip = state != null && state.getData() != null && state.getData().getFeFlags() != null && state.getData().getFeFlags().isIgnoreScreen();
                if (state != null && (!ElementStateManager.getVisibleElements(this.manager).containsKey(key) || isToolTip)) {
                    // element is not shown
                    if (state.isShownFlag()) {
                        // Focused is set only on a change from shown to hidden.
                        state.setShown(false);
                        state.setFocused(true);
                    }
                    state.setDismissed(false);
                }
            }
            // Stored for updateElements, which passes it back to onScreenChanged2 on the next
            // response.
            ElementStateManager.setPendingScreenKey(this.manager, newScreen);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
