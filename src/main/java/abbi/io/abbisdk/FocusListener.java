/*
 * Watches focus on the EditText that bindEditText binds, and dismisses the overlay when an input
 * step asking to advance on focus loss loses focus, unless the editor action already finished it.
 */
package abbi.io.abbisdk;

import android.view.View;

public class FocusListener implements View.OnFocusChangeListener {
    public final PromotionOverlayView owner;

    public FocusListener(PromotionOverlayView owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && owner.inputEnabled) {
            if (owner.promotionModel != null && owner.promotionModel.getElement() != null && owner.promotionModel.getElement().getNextOnFocusLost()) {
                if (!owner.editorDone) {
                    owner.dismissOverlay();
                }
            }
        }
    }
}
