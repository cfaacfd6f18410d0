/*
 * Buffers events in pendingEvents and persists them through PromoStorage as a map from millisecond
 * timestamp strings to JSON array strings, so numeric key order is write order. Sending is a
 * handshake: getStoredEvents records what it handed out in sentBatchKey or sentFromMemory, and
 * reset removes exactly that. A clear in between moves the handed-out part of memory into its own
 * batch so reset can still find it. Every method that touches this bookkeeping is synchronized on
 * the instance.
 */
package abbi.io.abbisdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the analytics events that could not be sent, within the app's "offline_mode" limits
 * (num_of_days, num_of_files, num_of_records). Events collect in memory and are written to the
 * user's storage entry OFFLINE_MODE_SP_NAME as batches of at most maxRecords events, each under
 * the time it was written; at most maxFiles batches are kept and batches older than maxDays days
 * are dropped. getStoredEvents hands out the oldest batch (or the events still in memory) and
 * reset removes that batch once the server took it.
 */
public class DeviceInfo {

    public static final String storageKey = "OFFLINE_MODE_SP_NAME";
    /**
     * It is a long, so maxDays * DAY_MILLIS is computed in long and does not overflow int.
     */
    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public final int maxDays;
    public final int maxFiles;
    public final int maxRecords;

    /**
     * Holds the events not yet written; each flush replaces it with a new array.
     */
    public JSONArray pendingEvents = new JSONArray();
    /**
     * The stored batch last handed out by getStoredEvents, or null when it came from memory.
     */
    public String sentBatchKey;
    /**
     * How many of the in-memory events getStoredEvents last handed out.
     */
    public int sentFromMemory;

    public DeviceInfo(int maxDays, int maxFiles, int maxRecords) {
        this.maxDays = maxDays;
        this.maxFiles = maxFiles;
        this.maxRecords = maxRecords;
    }

    /**
     * Keeps the event in memory; a full batch is written to storage.
     */
    public synchronized void attachEvent(JSONObject event) {
        if (event == null) {
            return;
        }
        pendingEvents.put(event);
        // With maxRecords 50, the 50th event writes the batch; with maxRecords 0 or less, every
        // event is written at once.
        if (pendingEvents.length() >= maxRecords) {
            clear();
        }
    }

    /**
     * Writes the events held in memory to storage as one batch and empties the memory; called
     * when the app goes to the background, where the process may end.
     */
    public synchronized void clear() {
        try {
            if (pendingEvents.length() == 0) {
                return;
            }
            Map batches = readBatches();
            long time = System.currentTimeMillis();
            // Looks for a free key, checking time + 1 too because the split below may use two keys
            // in a row. Example: if "1000" exists, time moves to 1001, and 1001 is used only if
            // both "1001" and "1002" are free.
            while (batches.containsKey(String.valueOf(time)) || batches.containsKey(String.valueOf(time + 1))) {
                time++;
            }
            // Events handed out from memory and not yet acknowledged become their own batch, and
            // sentBatchKey points to it, so a later reset deletes that stored batch. Example: 5
            // pending with sentFromMemory 2 gives 2 events under time and 3 under time + 1.
            if (sentFromMemory > 0) {
                JSONArray sent = new JSONArray();
                JSONArray rest = new JSONArray();
                for (int i = 0; i < pendingEvents.length(); i++) {
                    (i < sentFromMemory ? sent : rest).put(pendingEvents.opt(i));
                }
                PromoStorage.getInstance().putValue(storageKey, String.valueOf(time), sent.toString());
                sentBatchKey = String.valueOf(time);
                pendingEvents = rest;
                time++;
            }
            if (pendingEvents.length() > 0) {
                PromoStorage.getInstance().putValue(storageKey, String.valueOf(time), pendingEvents.toString());
            }
            pendingEvents = new JSONArray();
            sentFromMemory = 0;
            // Runs after writing, so a new batch can push out the oldest one under maxFiles.
            dropOldBatches();
        } catch (Exception e) {
            SdkLogger.error("failed to store events " + e.getMessage());
        }
    }

    /**
     * The oldest stored batch, else the events in memory; null when there are none.
     */
    public synchronized JSONArray getStoredEvents() {
        try {
            // Pruning comes first, so an expired batch is never handed out.
            List<String> keys = dropOldBatches();
            // Each call forgets the previous handout, so reset only acts on the latest one.
            sentFromMemory = 0;
            sentBatchKey = null;
            if (!keys.isEmpty()) {
                String key = keys.get(0);
                Object batch = readBatches().get(key);
                sentBatchKey = key;
                // The value is parsed again from its string form, so the caller gets its own
                // array.
                return new JSONArray(String.valueOf(batch));
            }
            if (pendingEvents.length() > 0) {
                sentFromMemory = pendingEvents.length();
                // A copy: events attached after this call are not in it, and sentFromMemory counts
                // only the ones at the front.
                return new JSONArray(pendingEvents.toString());
            }
        } catch (Exception e) {
            SdkLogger.error("failed to read stored events " + e.getMessage());
        }
        return null;
    }

    /**
     * Removes the events that the last getStoredEvents handed out, once they were sent.
     */
    public synchronized void reset() {
        if (sentBatchKey != null) {
            // Writes null for the key, the same way dropOldBatches discards a batch.
            PromoStorage.getInstance().putValue(storageKey, sentBatchKey, null);
            sentBatchKey = null;
        } else if (sentFromMemory > 0) {
            JSONArray rest = new JSONArray();
            // Only the first sentFromMemory events were sent. Example: 7 pending and 4 sent leaves
            // the last 3 pending.
            for (int i = sentFromMemory; i < pendingEvents.length(); i++) {
                rest.put(pendingEvents.opt(i));
            }
            pendingEvents = rest;
            sentFromMemory = 0;
        }
    }

    public final Map readBatches() {
        Map batches = PromoStorage.getInstance().getJsonMap(storageKey);
        // A missing storage entry reads as an empty, read-only map, which is only iterated here.
        return batches != null ? batches : Collections.emptyMap();
    }

    /**
     * Drops batches older than maxDays and the oldest ones beyond maxFiles; returns the keys left,
     * oldest first.
     */
    public final List<String> dropOldBatches() {
        List<String> keys = new ArrayList<>();
        for (Object key : readBatches().keySet()) {
            keys.add((String) key);
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                // Keys are compared as numbers, because as strings "999" would sort after "1000".
                // A key that is not a number throws, and clear and getStoredEvents catch it and
                // log it.
                return Long.compare(Long.parseLong(first), Long.parseLong(second));
            }
        });

        // Example: with maxDays 7, any batch written more than 7 × 86,400,000 ms ago falls before
        // oldestKept.
        long oldestKept = System.currentTimeMillis() - maxDays * DAY_MILLIS;
        // Only the front is removed. The oldest key goes while there are more than maxFiles keys
        // or while it is too old, and because keys are sorted, the first recent key ends the
        // check. maxFiles 3 with 5 fresh keys drops the two oldest.
        while (!keys.isEmpty() && (keys.size() > maxFiles || Long.parseLong(keys.get(0)) < oldestKept)) {
            PromoStorage.getInstance().putValue(storageKey, keys.remove(0), null);
        }
        return keys;
    }
}
