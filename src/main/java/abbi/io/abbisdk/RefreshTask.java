/*
 * Runs one tick of the manager's visibility refresh: it calls updateVisibilityStates, then
 * re-posts the manager's current refresh task on the worker after the interval, but only while
 * refresh is still scheduled and the task is set. stopRefresh clears both, which ends the chain
 * after the tick that is running.
 */
package abbi.io.abbisdk;

/**
 * RefreshTask - Handles scheduled refresh operations for element visibility.
 */
public class RefreshTask implements Runnable {

    public final ElementStateManager manager;

    public RefreshTask(ElementStateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        ElementStateManager.refreshVisibility(this.manager);

        if (ElementStateManager.isRefreshScheduled(this.manager) && ElementStateManager.getRefreshTask(this.manager) != null)
            ElementStateManager.getTimer(this.manager).postDelayed(ElementStateManager.getRefreshTask(this.manager), ElementStateManager.getRefreshIntervalMs(this.manager));
    }
}
