package abbi.io.abbisdk;

/**
 * Main-thread step that applies the bubble for a played step: default state while the preview bar
 * is visible, otherwise walkthrough state with the given snapshot.
 */
class ShowStepTask implements Runnable {
    private final StepSnapshot action;
    private final PromotionPreviewScreen owner;

    ShowStepTask(PromotionPreviewScreen owner, StepSnapshot action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void run() {
        owner.applyPromotion(owner.previewView != null && owner.previewView.isShown() ? BubbleState.defaultState() : BubbleState.walkthroughState(action));
    }
}
