/*
 * Registers BroadcastListeners against event names and fans events out to them. register stores a
 * ListenerEntry under the listener's key and indexes that key under each event name. broadcast
 * snapshots the keys for one event under the lock and hands them to a BroadcastTask on the
 * parallel pool. removeKey undoes both indexes, and is also how the task drops listeners that were
 * garbage collected.
 */
package abbi.io.abbisdk;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide event bus keyed by the listener's toString(), so two listeners with equal
 * toString() replace each other. The listener map is a ConcurrentHashMap read from pool threads by
 * BroadcastTask; the event lists are guarded by this registry's lock.
 */
public class BroadcastRegistry {
    public static final BroadcastRegistry INSTANCE = new BroadcastRegistry();

    /**
     * Listener key to its entry; the entry holds the listener weakly, so an entry can outlive its
     * listener until a broadcast notices.
     */
    public final Map<String, ListenerEntry> listeners = new ConcurrentHashMap<>();
    /**
     * Event name to listener keys; a plain HashMap, so every read or write must hold this
     * registry's lock.
     */
    public final Map<String, List<String>> listenersByEvent = new HashMap<>();

    public static BroadcastRegistry getInstance() {
        return INSTANCE;
    }

    public static Map<String, ListenerEntry> getListeners(BroadcastRegistry registry) {
        return registry.listeners;
    }

    /**
     * Static entry used by BroadcastTask; it goes through the synchronized removeKey, so it takes
     * the registry lock.
     */
    public static void removeKeyOf(BroadcastRegistry registry, String listenerKey) {
        registry.removeKey(listenerKey);
    }

    /**
     * An unknown key is a no-op; any exception, such as a null listener, is logged rather than
     * thrown.
     */
    public synchronized void unregister(BroadcastListener listener) {
        try {
            String key = listener.toString();
            if (!listeners.containsKey(key)) {
                return;
            }
            removeKey(key);
        } catch (Exception e) {
            SdkLogger.error("failed to unregister " + e.getMessage());
        }
    }

    /**
     * Registering a key again replaces its entry; the contains check keeps a key from being listed
     * twice under one event, so it is not delivered twice. With no event names the entry is stored
     * but indexed nowhere.
     */
    public synchronized void register(BroadcastListener listener, String... getEvents) {
        try {
            String key = listener.toString();
            ListenerEntry entry = new ListenerEntry(getEvents, listener);
            listeners.put(key, entry);
            for (String event : getEvents) {
                List<String> keys = listenersByEvent.computeIfAbsent(event, k -> new ArrayList<>());
                if (!keys.contains(key)) keys.add(key);
            }
        } catch (Exception e) {
            SdkLogger.error("failed to register listener " + e.getMessage());
        }
    }

    /**
     * A null key is ignored. Per-event lists are emptied but never removed from the map.
     */
    public final synchronized void removeKey(String listenerKey) {
        if (listenerKey == null) {
            return;
        }
        try {
            ListenerEntry entry = listeners.remove(listenerKey);
            if (entry != null) {
                for (String event : ListenerEntry.getEventNames(entry)) {
                    List<String> keys = listenersByEvent.get(event);
                    if (keys != null) {
                        keys.remove(listenerKey);
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public void broadcast(String eventName, Bundle bundle) {
        List<String> keys;
        synchronized (this) {
            List<String> live = listenersByEvent.get(eventName);
            // Empty lists left behind by removeKey count the same as missing ones, so no task is
            // scheduled.
            if (live == null || live.isEmpty()) {
                return;
            }
            keys = new ArrayList<>(live);
        }
        // Delivery happens off the calling thread; the task is given a copy of the key list.
        ThreadPools.executeParallel(new BroadcastTask(this, keys, eventName, bundle));
    }
}
