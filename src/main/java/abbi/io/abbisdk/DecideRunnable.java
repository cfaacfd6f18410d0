package abbi.io.abbisdk;

/**
 * Decision tick posted by scheduleDecision.
 */
public class DecideRunnable implements Runnable {

    public final CampaignManager outer;

    public DecideRunnable(CampaignManager outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Process the pending decision
        outer.processDecision();

        // Run again while the decision loop is active
        if (outer.pendingRunnable != null) {
            // Runs again every 1000 ms until cancelDecision nulls pendingRunnable.
            outer.eventQueue.postDelayed(outer.pendingRunnable, 1000);
        }
    }
}
