/*
 * Relative layout that carries a promotion id and a call to action (text and id) and reports
 * presses to a CtaListener. The click listener installed by init handles ordinary clicks. The
 * accessibility override covers clicked events when app accessibility is on and no click listener
 * is set. Disabling the layout also dims it.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

/**
 * Layout that carries a call to action and reports clicks on it to its listener.
 */
public class PromotionLayout extends RelativeLayout implements CtaSource, EnabledToggle {

    /**
     * Starts empty and changes only through setPromotionId.
     */
    public String promotionId = "";

    public CtaListener ctaListener;

    public long ctaId;
    public String cta = null;

    public boolean appAccessibilityEnabled;

    public PromotionLayout(Context context) {
        super(context);
        init();
    }

    public final void init() {
        setOnClickListener(new PromotionClickListener(this));
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // The super call still fills the event; the return value then comes only from the CTA
        // check below, and is false otherwise.
        super.dispatchPopulateAccessibilityEvent(event);
        // With app accessibility enabled, a clicked event counts as a CTA press when no click
        // listener reports it already.
        if (appAccessibilityEnabled && ctaListener != null && !hasOnClickListeners() && event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            ctaListener.onCtaLoaded(this);
            return true;
        }
        return false;
    }

    @Nullable
    @Override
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

    public void setAppAccessibilityEnabled(boolean appAccessibilityEnabled) {
        this.appAccessibilityEnabled = appAccessibilityEnabled;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setCtaId(long id) {
        this.ctaId = id;
    }

    public void setCtaListener(CtaListener listener) {
        this.ctaListener = listener;
    }

    @Override
    public void setIsEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
        // A disabled layout is drawn at 40 percent opacity, an enabled one fully opaque.
        setAlpha(isEnabled ? 1.0f : 0.4f);
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

}
