/*
 * Runs on the main thread to attach the owner's overlay view to the given container. It reads
 * owner.overlay when it runs, not when it was posted, and a failed add is only logged.
 */
package abbi.io.abbisdk;

import android.view.ViewGroup;

class AddOverlayTask implements Runnable {
    private final ViewGroup container;
    private final PromotionPreviewScreen owner;

    AddOverlayTask(PromotionPreviewScreen owner, ViewGroup container) {
        this.owner = owner;
        this.container = container;
    }

    @Override
    public void run() {
        try {

            if (container != null) {
                container.addView(owner.overlay);
            }
        } catch (Exception e) {
            SdkLogger.error("failed to add view " + e.getMessage());
        }
    }
}
