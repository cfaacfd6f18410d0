/*
 * An ItemSource that renders nothing: binding reports an action straight away with no payload, and
 * both its size and its view type are 0.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;

/**
 * Step type 7, the step that hands over to the connected campaign. It shows nothing and needs no
 * element: binding reports an action at once, so the controller ends the flow with the step's
 * connected campaign (onWait).
 */
public class ExtraStep implements ItemSource {

    @Override
    public void bindElement(PromotionStep step, ActionStepHandler handler) {
        // With a null handler binding has no effect, because nothing else here reports the action.
        if (handler != null) {
            // The action carries null because this step has no element to report.
            handler.onAction(null);
        }
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
