/*
 * Click span bound to one ClickableCtaText. A tap forwards the owner to its listener only when one
 * is set, and the text is drawn without an underline.
 */
package abbi.io.abbisdk;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class CtaClickSpan extends ClickableSpan {
    public final ClickableCtaText owner;

    public CtaClickSpan(ClickableCtaText owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.listener != null) {
            owner.listener.onCtaLoaded(owner);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Keeps the rest of the link styling from super and turns off only the underline.
        ds.setUnderlineText(false);
    }
}
