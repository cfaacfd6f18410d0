/*
 * Contract through which a step check reports a found marker or a finished attempt.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;

public interface ActionStepHandler {
    void onAction(Marker marker);
    void onFinished(boolean success);
    String getToken();
    PromotionStep getStep();
}
