package abbi.io.abbisdk;

import android.app.AlertDialog;

/**
 * Main-thread step that shows the step edit menu titled Edit. The subtitle is the promotion's name
 * and position from describePromotion, or empty text without a promotion.
 */
class ShowEditDialogTask implements Runnable {
    private final PromotionPreviewScreen owner;
    private final AlertDialog.Builder builder;

    ShowEditDialogTask(PromotionPreviewScreen owner, AlertDialog.Builder builder) {
        this.owner = owner;
        this.builder = builder;
    }

    @Override
    public void run() {
        owner.showDialogWithTitle(builder, "Edit", owner.promotion != null ? owner.describePromotion(owner.promotion) : "");
    }
}
