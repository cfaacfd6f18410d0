/*
 * Main-thread step after a configuration change. It asks the preview bar to update its layout when
 * a bar exists and the promotion is SWT; errors are only logged.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionClass;

class SwtCleanupTask implements Runnable {
    private final PromotionPreviewScreen owner;

    SwtCleanupTask(PromotionPreviewScreen owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (owner.previewView != null && (owner.promotion != null && owner.promotion.getCls() == PromotionClass.SWT)) {
                owner.previewView.updateLayout();
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
