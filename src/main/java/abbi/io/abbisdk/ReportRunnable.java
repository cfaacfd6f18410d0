/*
 * Posted by scheduleReport; when run, it makes the owning overlay report its step through
 * sendPendingReport.
 */
package abbi.io.abbisdk;

public class ReportRunnable implements Runnable {
    public final PromotionOverlayView owner;

    public ReportRunnable(PromotionOverlayView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PromotionOverlayView.sendPendingReport(this.owner);
    }
}
