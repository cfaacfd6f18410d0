/*
 * Receives the JS bridge's answer to a web element lookup and copies the returned web element
 * description into the matching tracked element state. Once copied, the key is added to the
 * manager's loaded set. VisibilityUpdateTask checks that set before applying web visibility
 * reports, and updateVisibilityStates checks it so the same key is not queried again.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.ElementResultListener;

/**
 * ElementQueryCallback - Handles callbacks from web element queries.
 */
public class ElementQueryCallback implements ElementResultListener {

    public final ElementStateManager manager;
    public final String elementKey;

    public ElementQueryCallback(ElementStateManager manager, String elementKey) {
        this.manager = manager;
        this.elementKey = elementKey;
    }

    @Override
    public void onElement(Campaign segment) {

        // The state is read fresh from the shared map rather than captured when the query was
        // sent, so if the key has been removed meanwhile this yields null and the answer is
        // dropped.
        ElementState currentState = ElementStateManager.getElementsByKey(this.manager).get(this.elementKey);

        if (currentState != null && segment != null && segment.getData() != null && segment.getData().getWebElementDescription() != null) {
            if (currentState.getDetails() != null)
                currentState.getDetails().setWebElementDescription(segment.getData().getWebElementDescription());

            // The key is marked loaded even when the state has no details to copy into, so it is
            // not queried again until the set is cleared.
            ElementStateManager.getLoadedElementKeys(this.manager).add(this.elementKey);
        }
    }


    /**
     * A failed lookup leaves the key out of the loaded set, so the next refresh pass queries the
     * bridge for it again.
     */
    @Override
    public void onFailure() {
    }
}
