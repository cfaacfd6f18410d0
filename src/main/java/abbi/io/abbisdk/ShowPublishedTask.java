package abbi.io.abbisdk;

import android.app.AlertDialog;

/**
 * Main-thread step that shows the prepared published-walkthrough warning through the owner's
 * showDialog.
 */
class ShowPublishedTask implements Runnable {
    private final PromotionPreviewScreen owner;
    private final AlertDialog.Builder builder;

    ShowPublishedTask(PromotionPreviewScreen owner, AlertDialog.Builder builder) {
        this.owner = owner;
        this.builder = builder;
    }

    @Override
    public void run() {
        owner.showDialog(builder);
    }
}
