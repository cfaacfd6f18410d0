/*
 * Static helpers for showing promotions. They record when a promotion was seen, report whether the
 * SDK can show one, and check session impression caps against the counts in an ImpressionCounter
 * and the caps in the current AppConfig.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

public abstract class PromotionHelper {
    /**
     * Stores the current epoch milliseconds keyed by the promotion id under the seen-timestamp
     * group, so a later view overwrites the earlier time.
     */
    public static void markPromoSeen(WMPromotionObject wmPromotionObject) {
        // Set promotion seen date
        PromoStorage.getInstance()
                .putValue("ABBI_SDK_PROMOS_SEEN_TIMESTAMP", String.valueOf(wmPromotionObject.getPromotionId()),
                        System.currentTimeMillis()
                );
    }

    public static boolean isSdkReady() {
        final PromotionManager promotionManager = PromotionManager.getInstance();

        // Ready only when a promotion is loaded and power mode is active.
        return promotionManager.getPromotion() != null && PowerModeManager.getInstance().isActive();
    }

    /**
     * With the default cap of 3, used when caps lack max_session_static_imps: total 2 and campaign
     * 3 passes, because 2<3 and 3<=3; total 3 fails. A missing campaign counts as 0. No AppConfig
     * returns false. Any exception, such as a non-Integer count, is logged and returns true.
     */
    public static boolean isValidCapping(String campaignId,
                                   ImpressionCounter counter) {
        try {

            final int appTotalImpressionsSum = counter.getCount();
            Integer promotionCount;
            final int currentCampaignImpressionCount;
            if (counter.getCountsByPromotion().containsKey(campaignId)
                    && (promotionCount = (Integer) counter.getCountsByPromotion().get(campaignId)) != null) {
                currentCampaignImpressionCount = promotionCount;
            } else {
                currentCampaignImpressionCount = 0;
            }

            AppConfig promoConfig = ActivityTracker2.getInstance().getSdkData();
            if (promoConfig == null) {
                return false;
            }
            final int appTotalImpressionsCap = promoConfig.getCaps().optInt("max_session_static_imps", 3);

            return appTotalImpressionsSum < appTotalImpressionsCap &&
                    currentCampaignImpressionCount <= appTotalImpressionsCap;
        } catch (Exception e) {
            SdkLogger.error("isValidCapping failed for campaign " + campaignId + " with error: " + e.getMessage());
        }
        return true;
    }
}
