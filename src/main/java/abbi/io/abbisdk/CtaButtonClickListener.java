/*
 * Bridges a View click to the listener held by the button, found through CtaButton.ctaListenerOf,
 * and does nothing when none is set.
 */
package abbi.io.abbisdk;

import android.view.View;

/**
 * Forwards clicks to the button's current listener. The listener is read at click time, so it can
 * be set after construction.
 */
public class CtaButtonClickListener implements View.OnClickListener {

    public final CtaButton button;

    public CtaButtonClickListener(CtaButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (CtaButton.ctaListenerOf(button) != null) {
            // Passes the button itself to onCtaLoaded, not the View that was clicked.
            CtaButton.ctaListenerOf(button).onCtaLoaded(button);
        }

    }
}
