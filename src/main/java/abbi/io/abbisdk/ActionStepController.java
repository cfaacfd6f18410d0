/*
 * Reactions a running step reports to, each matching a group of step types.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;

public interface ActionStepController {
    void onAction(Marker marker);
    void onTimeout();
    void onRetryAction(Marker marker);
    void onWait();
    void onInteract();
    void onVerify();
    PromotionStep getStep();
}
