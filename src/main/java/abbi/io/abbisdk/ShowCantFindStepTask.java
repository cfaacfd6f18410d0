package abbi.io.abbisdk;

import android.app.AlertDialog;

/**
 * Main-thread step that shows the can't-find-step dialog built by showCantFindStepDialog, through
 * the owner's showDialog.
 */
class ShowCantFindStepTask implements Runnable {
    private final AlertDialog.Builder builder;
    private final PromotionPreviewScreen owner;

    ShowCantFindStepTask(PromotionPreviewScreen owner, AlertDialog.Builder builder) {
        this.owner = owner;
        this.builder = builder;
    }

    @Override
    public void run() {
        owner.showDialog(builder);
    }
}
