/*
 * Attaches a single click span over a whole SpannableString when constructed. The span holds this
 * object and, when tapped, passes it to whatever listener setListener stored. The CTA text and id
 * are plain fields that callers set.
 */
package abbi.io.abbisdk;

import android.text.Spannable;
import android.text.SpannableString;

/**
 * Call-to-action text made clickable by a span; notifies its
 * {@link CtaListener} when the span is tapped.
 */

public class ClickableCtaText implements CtaSource {
    public CtaListener listener;
    public long ctaId;
    public String cta;
    public ClickableCtaText(SpannableString text) {
        // applyClickSpan is final, so calling it from the constructor cannot reach an override in
        // a subclass.
        applyClickSpan(text);
    }

    @Override
    public long getCtaId() {
        return ctaId;
    }

    public void setCtaId(long ctaId) {
        this.ctaId = ctaId;
    }

    public void setListener(CtaListener listener) {
        this.listener = listener;
    }

    public void setDescription(String cta) {
    }

    public final void applyClickSpan(SpannableString text) {
        // Covers index 0 to length with exclusive edges, so text inserted later at either end is
        // not clickable.
        text.setSpan(new CtaClickSpan(this), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public String getCta() {
        return cta;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }
}
