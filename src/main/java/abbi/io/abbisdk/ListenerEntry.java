/*
 * Pairs a listener, held through a WeakReference so that registration does not keep it reachable,
 * with the event names it registered for. removeKey uses those names to clean the per-event index.
 */
package abbi.io.abbisdk;

import java.lang.ref.WeakReference;

public class ListenerEntry {
    public final String[] eventNames;
    public WeakReference<BroadcastListener> listenerRef;

    public ListenerEntry(String[] eventNames, BroadcastListener listener) {
        this.eventNames = eventNames;
        this.listenerRef = new WeakReference<>(listener);
    }

    public static WeakReference<BroadcastListener> getListenerRef(ListenerEntry entry) {
        return entry.listenerRef;
    }

    public static String[] getEventNames(ListenerEntry entry) {
        return entry.eventNames;
    }
}
