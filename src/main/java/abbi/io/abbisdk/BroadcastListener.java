/*
 * Receives an event name and a non-null Bundle from BroadcastTask on a pool thread.
 */
package abbi.io.abbisdk;

import android.os.Bundle;

public interface BroadcastListener {
    void onBroadcast(String key, Bundle attr);
}
