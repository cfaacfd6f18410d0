package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;

/**
 * Runs a step's check repeatedly with a delay until it succeeds or its
 * retries run out, then reports to an {@link ActionStepController}.
 */
public class ActionStepRunner {

    /**
     * pendingTask being null means no check is scheduled. cancel() sets it to null, which stops
     * further retries.
     */
    public ActionStepController controller;
    public Runnable pendingTask;
    public String token = null;
    public int retriesLeft;
    public int delayMs;

    public void cancel() {
        pendingTask = null;
    }

    public ActionStepRunner(ActionStepController controller) {
        this.controller = controller;
    }

    /**
     * Schedules the first check for the step unless one is already pending.
     */
    public synchronized void start(PromotionStep step) {
        if (pendingTask != null) {
            return;
        }
        ItemSource strategy = StepFactory.createStep(step.getStepType());
        // Step type 6 gets no retries, so its first finished check always leads to a timeout.
        retriesLeft = step.isStepType6() ? 0 : strategy.getSize();
        // The strategy's view type serves as the delay in ms for the first check and for every
        // retry.
        int period = strategy.getViewType();
        delayMs = period;
        pendingTask = new ActionStepTask(this, strategy, step);
        ThreadPools.executeParallelDelayed(pendingTask, period);
    }
}
