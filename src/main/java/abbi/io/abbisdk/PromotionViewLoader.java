/*
 * Main-thread task posted by PromotionController.start. It builds the promotion's overlay views,
 * passing the controller as both callback arguments, and stores them on the controller so
 * ViewCleanupTask can hide them later.
 */
package abbi.io.abbisdk;

public class PromotionViewLoader implements Runnable {
    public final PromotionController controller;

    public PromotionViewLoader(PromotionController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            PromotionController.setViews(
                    controller,
                    PromotionViewFactory3.createViews(
                        PromotionController.getPromotion(controller),
                        controller,
                        controller
                    )
            );
        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }
    }
}
