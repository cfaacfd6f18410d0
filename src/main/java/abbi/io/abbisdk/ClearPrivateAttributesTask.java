/*
 * Empties the session's private attribute map on the SDK task queue. If the session data or the
 * map can't be reached, it logs the error instead of throwing.
 */
package abbi.io.abbisdk;

import java.util.Map;

public class ClearPrivateAttributesTask implements Runnable {
    @Override
    public void run() {
        try {
            Map privatePool = UserData.getInstance().getSessionData().getAttributes();
            privatePool.clear();
        } catch (Exception e) {
            SdkLogger.error("Can't clearPrivateAttributes, err " + e.getLocalizedMessage());
        }
    }
}
