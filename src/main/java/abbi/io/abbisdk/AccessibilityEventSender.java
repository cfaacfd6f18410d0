/*
 * Runnable that tells accessibility services the given view gained focus; ViewCleanupTask posts it
 * with a delay, and any failure is logged instead of thrown.
 */
package abbi.io.abbisdk;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityEventSender implements Runnable {
    public final View view;

    public AccessibilityEventSender(ViewCleanupTask viewCleanupTask, View originView) {
        this.view = originView;
    }

    @Override
    public void run() {
        try {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        } catch (Exception ex) {
            SdkLogger.error("failed to sendAccessibilityEvent " + ex.getMessage());
        }
    }
}
