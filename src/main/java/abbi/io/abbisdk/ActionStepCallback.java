/*
 * Receives the result of one step check and decides what the owning runner does next. A reported
 * marker clears the pending task and goes to one controller method chosen by step type. A finished
 * check either reschedules the same pending task after the stored delay or ends the loop with
 * onTimeout. The loop ends once no retries remain or the task was cleared.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;

import abbi.io.abbisdk.model.PromotionStep;

public class ActionStepCallback implements ActionStepHandler {
    public final ActionStepTask task;

    public ActionStepCallback(ActionStepTask task) {
        this.task = task;
    }

    @Override
    public void onAction(Marker marker) {
        String currentState = EventManager.getInstance().getCurrentView();
        // Stores the current view as the token on the shared runner, which getToken returns later.
        task.owner.token = currentState;
        // Clearing the pending task here means a later onFinished for this run takes the ending
        // branch and does not reschedule.
        task.owner.cancel();
        // Step type 6 and any value not listed fall to default, so no controller method is called
        // for them.
        switch (task.step.getStepType()) {
            case 0:
            case 1:
                task.owner.controller.onAction(marker);
                break;
            case 2:
                task.owner.controller.onVerify();
                break;
            case 3:
            case 4:
            case 8:
                task.owner.controller.onInteract();
                break;
            case 5:
                task.owner.controller.onRetryAction(marker);
                break;
            case 7:
                task.owner.controller.onWait();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinished(boolean success) {
        // Example: 3 retries left and a failed check leaves 2, so the task is rescheduled. A step
        // started with 0 retries drops to -1 and ends at once.
        task.owner.retriesLeft--;
        if (success) {
            // A successful check forces the count to zero, so it ends the loop through the same
            // branch as running out of retries.
            task.owner.retriesLeft = 0;
        }
        boolean shouldRetry = task.owner.retriesLeft > 0;
        if (!shouldRetry || task.owner.pendingTask == null) {
            task.owner.cancel();
            if (task.step.getStepType() == 8) {
                SdkLogger.debug(LogCategory.SWT, "SwtActionStep - time out - stop WT");
            }
            task.owner.controller.onTimeout();
        } else {
            ThreadPools.executeParallelDelayed(task.owner.pendingTask, task.owner.delayMs);
        }
    }

    @Override
    public String getToken() {
        return task.owner.token;
    }

    @Override
    public PromotionStep getStep() {
        return task.owner.controller.getStep();
    }
}
