/*
 * Runnable that starts the given promotion on the given controller from its start-point rules;
 * WalkthroughController schedules it with a delay for SWT promotions.
 */
package abbi.io.abbisdk;

public class DeferredStart implements Runnable {

    public final WalkthroughController controller;
    public final PromotionFlow promotion;

    public DeferredStart(WalkthroughController controller, PromotionFlow promotion) {
        this.controller = controller;
        this.promotion = promotion;
    }

    @Override
    public void run() {
        WalkthroughController.startFromStepIdFor(controller, promotion);
    }
}
