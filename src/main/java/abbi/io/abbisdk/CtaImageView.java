/*
 * Image view for a call-to-action. It reshapes bitmaps to the style's corners and stroke, carries
 * the CTA text, id and campaign id, and reports taps to a CtaListener. setCtaListener stores the
 * listener and also installs CtaClickListener, which reads ctaListener back on each click.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class CtaImageView extends AppCompatImageView implements CtaSource {
    public CtaListener ctaListener;
    public String promotionId = "";
    public String cta;
    public long ctaId;
    public ViewStyle promotion;
    public boolean appAccessibilityEnabled;

    public CtaImageView(Context ctx, ViewStyle promotion) {
        super(ctx);
        this.promotion = promotion;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The style pass runs only when the style sets corner radii, a positive radius or a
        // positive stroke width. Otherwise, or for a null bitmap, the bitmap is set unchanged.
        if (bm != null && promotion != null && (promotion.getCornerRadii() != null || promotion.getRadius() > 0 || promotion.getStrokeWidth() > 0)) {
            bm = PromotionViewFactory.applyStyle(bm, promotion);
        }

        super.setImageBitmap(bm);
    }

    @Override
    @Nullable
    public String getCta() {
        return cta;
    }

    @Override
    public long getCtaId() {
        return ctaId;
    }

    public String getPromotionId() {
        return promotionId;
    }

    /**
     * With app accessibility on, a reported click notifies the listener when no click listener
     * reports it already.
     */
    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);

        // Forward accessibility clicks to the CTA listener when app accessibility is enabled
        if (appAccessibilityEnabled && ctaListener != null && !hasOnClickListeners()
                && event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            ctaListener.onCtaLoaded(this);
        }
    }

    /**
     * Set to true if app accessibility is enabled
     */
    public void setAppAccessibilityEnabled(boolean appAccessibilityEnabled) {
        this.appAccessibilityEnabled = appAccessibilityEnabled;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setCtaId(long ctaId) {
        this.ctaId = ctaId;
    }

    public void setCtaListener(CtaListener ctaListener) {
        this.ctaListener = ctaListener;
        // Installing this click listener makes hasOnClickListeners() true. From then on the
        // accessibility branch in onPopulateAccessibilityEvent is skipped, and clicks reach the
        // listener through CtaClickListener instead.
        setOnClickListener(new CtaClickListener(this));
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }
}
