/*
 * Callbacks that a promotion's display reports: shown, dismissed, and each CTA tap with its value
 * and a long third argument.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

public interface PromotionDisplayListener {
    void onShown();
    void onDismissed();
    /**
     * The third argument receives the CTA id, -1 for a cancel.
     */
    void onCtaClicked(
            WMPromotionObject promotion,
            String ctaValue,
            long timestamp
    );
}
