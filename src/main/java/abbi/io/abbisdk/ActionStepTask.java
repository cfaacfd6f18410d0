/*
 * Runs one scheduled check. Each run wraps the task in a new callback and hands the step and
 * callback to the strategy, which reports back through it. Any exception from the strategy is
 * logged and swallowed, so a failed check does not reach the scheduler.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;

/**
 * Runs one check of the step through its {@link ItemSource}.
 */
public class ActionStepTask implements Runnable {
    public final ActionStepRunner owner;
    public final ItemSource strategy;
    public final PromotionStep step;

    public ActionStepTask(ActionStepRunner owner, ItemSource strategy, PromotionStep step) {
        this.owner = owner;
        this.strategy = strategy;
        this.step = step;
    }

    @Override
    public void run() {
        try {
            // The callback keeps all its state on the owning runner, so making a new one each run
            // loses nothing between retries.
            ActionStepCallback callback = new ActionStepCallback(this);
            strategy.bindElement(step, callback);
        } catch (Exception error) {
            SdkLogger.error(error.toString());
        }
    }
}
