package abbi.io.abbisdk;

/**
 * Delayed main-thread step that restarts the app for simulate, using the activity that is current
 * when it runs.
 */
class SimulatePastTask implements Runnable {
    private final SimulateModeClickListener parent;

    SimulatePastTask(SimulateModeClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.owner.resetAppForSimulate(ActivityTracker2.getInstance().getCurrentActivity());
    }
}
