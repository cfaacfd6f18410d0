/*
 * Hands an intent's data URI, together with the intent, to a DeepLinkTask run on the parallel
 * thread pool, so the link is handled off the calling thread; failures while building or queuing
 * the task are only logged.
 */
package abbi.io.abbisdk;

import android.content.Intent;
import android.net.Uri;

/**
 * Performs tasks from deep links
 */
public abstract class DeepLinkHandler {

    /**
     * Handles the intent with deep link task
     *
     * @param intent - Intent with deep link information
     */
    public static void handleIntent(Intent intent) {
        try {
            Uri uri = intent.getData();
            DeepLinkTask deepLinkTask = new DeepLinkTask(uri, intent);
            ThreadPools.executeParallel(deepLinkTask);
        } catch (Exception e) {
            SdkLogger.error("Can't initialized deep link " + e);
        }
    }
}
