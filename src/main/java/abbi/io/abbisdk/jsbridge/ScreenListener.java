/*
 * Callbacks that every registered screen observer receives: screen changes, element clicks by key,
 * visibility batches and bridge unload.
 */
package abbi.io.abbisdk.jsbridge;

import java.util.HashMap;

public interface ScreenListener {
    void onBridgeUnloaded();

    void onScreenChanged(String screenKey);

    void onElementsVisibilityChanged(HashMap<String, Visibility> mapVisibility);

    void onScreenElementClicked(String elementKey);
}
