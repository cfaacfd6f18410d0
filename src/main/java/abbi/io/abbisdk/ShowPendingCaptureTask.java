package abbi.io.abbisdk;

class ShowPendingCaptureTask implements Runnable {
    private final PromotionPreviewScreen owner;

    ShowPendingCaptureTask(PromotionPreviewScreen owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Shows the capture prompt after the delay set in onStepChanged.
        owner.showPendingCaptureDialog();
    }
}
