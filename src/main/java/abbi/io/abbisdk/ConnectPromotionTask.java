/*
 * Main-thread task that hands a connected promotion to the preview bar. The owner's previewView is
 * cast when the task runs, and any failure, such as a failed cast, is only logged.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

class ConnectPromotionTask implements Runnable {
    private final WMPromotionObject promotion;
    private final PromotionPreviewScreen owner;

    ConnectPromotionTask(PromotionPreviewScreen parent, WMPromotionObject connectPromotion) {
        owner = parent;
        promotion = connectPromotion;
    }

    @Override
    public void run() {
        try {
            ((PromotionPreviewBar) owner.previewView).setConnectedPromotion(promotion);
        } catch (Exception e) {
            SdkLogger.error("failed to setConnectedPromotion " + e.getMessage());
        }

    }
}
