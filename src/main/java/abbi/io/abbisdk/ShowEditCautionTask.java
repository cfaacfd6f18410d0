package abbi.io.abbisdk;

import android.app.AlertDialog;

/**
 * Main-thread step that shows the prepared edit-caution dialog through the owner's showDialog,
 * with no added title.
 */
class ShowEditCautionTask implements Runnable {
    private final PromotionPreviewScreen owner;
    private final AlertDialog.Builder builder;

    ShowEditCautionTask(PromotionPreviewScreen owner, AlertDialog.Builder builder) {
        this.owner = owner;
        this.builder = builder;
    }

    @Override
    public void run() {
        owner.showDialog(builder);
    }
}
