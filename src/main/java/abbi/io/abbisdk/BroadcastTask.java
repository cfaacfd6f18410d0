/*
 * Delivers one event to a snapshot of listener keys. For each key it looks up the current entry.
 * It calls onBroadcast if the weakly held listener is still alive. Otherwise it collects the key
 * for removal from the registry after the loop.
 */
package abbi.io.abbisdk;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BroadcastTask implements Runnable {
    public final BroadcastRegistry broadcaster;
    public final List<String> listenerKeys;
    public final String eventName;
    public final Bundle bundle;

    public BroadcastTask(BroadcastRegistry broadcaster, List<String> listenerKeys, String eventName, Bundle bundle) {
        this.broadcaster = broadcaster;
        this.listenerKeys = listenerKeys;
        this.eventName = eventName;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        try {
            List<String> remove = new ArrayList<>();
            // listenerKeys is the registry's copy, so a listener that unregisters while being
            // called does not change the list under this loop.
            for (String listenerKey : listenerKeys) {
                ListenerEntry entry = BroadcastRegistry.getListeners(broadcaster).get(listenerKey);
                // A key unregistered after the snapshot was taken has no entry and is skipped.
                if (entry == null) continue;
                if (ListenerEntry.getListenerRef(entry).get() != null) {
                    // A null bundle is replaced by an empty Bundle, so listeners never receive
                    // null.
                    ListenerEntry.getListenerRef(entry).get().onBroadcast(eventName, bundle != null ? bundle : new Bundle());
                } else {
                    remove.add(listenerKey);
                }
            }
            // Removal waits until the loop ends; an exception from any listener skips the
            // remaining deliveries and these removals.
            for (String key : remove) {
                BroadcastRegistry.removeKeyOf(broadcaster, key);
            }
        } catch (Exception e) {
            SdkLogger.error("failed to call to onBroadcastEvent " + e.getMessage());
        }
    }
}
