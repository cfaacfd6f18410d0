/*
 * Process-wide impression bookkeeping around one ImpressionCounter. Each recorded impression
 * stamps the current time, bumps the global count for static triggers and bumps a per-promotion
 * count for every trigger. Starting and stopping sampling hand decision scheduling to
 * CampaignManager and log any exception instead of throwing it.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.TriggerSource;

public class ImpressionTracker {
    public static final ImpressionTracker INSTANCE = new ImpressionTracker();

    /**
     * clearCounter replaces this object wholesale, so a reference taken earlier from getCounter
     * stops seeing later updates.
     */
    public ImpressionCounter counter;

    public ImpressionTracker() {
        this.counter = new ImpressionCounter();
    }

    public static ImpressionTracker getInstance() {
        return INSTANCE;
    }

    public final void increaseImpressionsCounter2(String promotion, TriggerSource promotionTrigger) {
        // Impressions capping applies to static promotions only
        if (promotionTrigger == TriggerSource.STATIC) {
            ImpressionCounter.addCount(counter, 1);
            SdkLogger.verbose("increaseImpressionsCounter() -- promotion : " + promotion + " , " + "static" + ", " + "increase capping" + ". " + "cap= %d", ImpressionCounter.readCount(counter));
        }
        // Counted for every trigger source, not just STATIC; for example, a promotion stored at 2
        // becomes 3, and an absent one starts at 1.
        int staticCount = (counter.getCountsByPromotion().containsKey(promotion)) ? ((Integer) counter.getCountsByPromotion().get(promotion)).intValue() : 0;
        counter.getCountsByPromotion().put(promotion, staticCount + 1);
    }

    public ImpressionCounter getCounter() {
        return counter;
    }

    public void updateTriggerImpressionTimestamp(String promotion, TriggerSource promotionTrigger) {
        // The timestamp is written before the counters change, so it is set even for non-static
        // triggers.
        ImpressionCounter.setLastTimestamp(this.counter, ViewUtils.currentTime());

        SdkLogger.verbose("updateLastImpressionTimestamp() new timestamp: %s", ImpressionCounter.getLastTimestamp(this.counter));
        increaseImpressionsCounter2(promotion, promotionTrigger);
    }

    public void resetCounter() {
        ImpressionCounter.setCount(this.counter, 0);
        // Keeps the same counter object and its timestamp, unlike clearCounter.
        this.counter.getCountsByPromotion().clear();
    }

    public void clearCounter() {
        this.counter = new ImpressionCounter();
    }

    public void startSampling() {
        try {
            SdkLogger.debug("startSampling() called.");

            CampaignManager.getInstance().scheduleDecision();

        } catch (Exception e) {
            SdkLogger.debug("startSampling#run() error: " + e.getMessage());
        }
    }

    public void stopSampling() {
        try {
            CampaignManager.getInstance().cancelDecision();

            SdkLogger.debug("stopSampling() called. Stopping PromotionDecider.");

            // This is skipped if cancelDecision throws, because the catch follows it.
            ImpressionCounter.setLastTimestamp(this.counter, 0L);
        } catch (Exception e) {
            SdkLogger.error("stopSampling#run() error: " + e.getMessage());
        }
    }

}
