/*
 * Counts down one start-up list download: each result removes a matching entry from the list
 * shared with the other downloads, and whichever callback empties it starts fetchTranslations.
 */
package abbi.io.abbisdk;

import java.util.List;

public class ListDownloadCallback implements StringCallback {
    public final ActivityTracker2 manager;
    public final List pendingUrls;

    public ListDownloadCallback(ActivityTracker2 manager, List pendingUrls) {
        this.manager = manager;
        this.pendingUrls = pendingUrls;
    }

    @Override
    public void onResult(String response) {
        // A response not found in the list removes nothing, so the chain only moves on once every
        // recorded entry has been removed.
        pendingUrls.remove(response);
        if (pendingUrls.isEmpty()) {
            ActivityTracker2.fetchTranslationsFor(manager);
        }
    }
}
