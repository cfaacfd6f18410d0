/*
 * Runs one evaluation pass over the manager's goals, then, unless sampling was stopped, posts the
 * manager's current sample task again after the configured interval, forming the sampling loop.
 */
package abbi.io.abbisdk;

public class SampleTask implements Runnable {

    public final RuleBasedGoalManager owner;

    public SampleTask(RuleBasedGoalManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {

            owner.evaluateAllGoals();

            // Reschedule while sampling has not been stopped
            if (owner.sampleTask != null) {
                owner.goalSampler.postDelayed(owner.sampleTask, owner.sampleIntervalMs);
            }

        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }
    }
}
