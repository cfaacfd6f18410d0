/*
 * Forwards any click on the promotion layout to its CTA listener, passing the layout itself so the
 * listener can read the CTA text and id from it.
 */
package abbi.io.abbisdk;

import android.view.View;

public class PromotionClickListener implements View.OnClickListener {

    public final PromotionLayout owner;

    public PromotionClickListener(PromotionLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.ctaListener != null) {
            owner.ctaListener.onCtaLoaded(owner);
        }
    }
}
