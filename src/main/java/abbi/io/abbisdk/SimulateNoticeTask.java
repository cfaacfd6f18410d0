package abbi.io.abbisdk;

import android.app.AlertDialog;

/**
 * Main-thread step that shows the simulate mode dialog titled Simulate, with a notice that the
 * mode stays on until Stop Simulate is chosen.
 */
class SimulateNoticeTask implements Runnable {
    private final PromotionPreviewScreen owner;
    private final AlertDialog.Builder builder;

    SimulateNoticeTask(PromotionPreviewScreen owner, AlertDialog.Builder builder) {
        this.owner = owner;
        this.builder = builder;
    }

    @Override
    public void run() {
        owner.showDialogWithTitle(builder, "Simulate", "Notice: The mode will be on until you select \"Stop Simulate\" from the menu.");
    }
}
