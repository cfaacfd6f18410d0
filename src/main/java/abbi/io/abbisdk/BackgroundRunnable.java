/*
 * Runs on the main thread, posted by applyStyle, to set the overlay's background color and, for an
 * enabled style, install a spotlight drawable around the flow's current screen context.
 */
package abbi.io.abbisdk;

import android.graphics.Color;

public class BackgroundRunnable implements Runnable {
    public final PromotionOverlayView owner;
    public final ViewStyle style;

    public BackgroundRunnable(PromotionOverlayView owner, ViewStyle style) {
        this.owner = owner;
        this.style = style;
    }

    @Override
    public void run() {
        // The SDK scrim color stays in use when the style or its color is missing, or when either
        // string fails to parse.
        int color = SdkConstants.scrimColor;
        if (this.style != null && this.style.getTextColor() != null) {
            try {
                color = ViewUtils.withAlpha(Color.parseColor(this.style.getTextColor()), Float.parseFloat(this.style.getFontFamily()));
            } catch (Exception ignored) {
            }
        }

        this.owner.setBackgroundColor(color);

        // Invoke initial refresh.
        if (this.owner.promotion != null) {
            ViewHighlight screenContext = ((PromotionFlow) this.owner.promotion).getScreenContext();
            if (screenContext != null && style != null && style.isEnabled()) {
                // The context is refreshed only when the current state is not ready yet, so bounds
                // that are already fixed are not measured again.
                boolean hasStaticBounds = ((PromotionFlow) this.owner.promotion).isCurrentStateReady();
                if (!hasStaticBounds) {
                    screenContext.refresh();
                }

                this.owner.overlayAnimator = new SpotlightDrawable(screenContext, style);
                ViewUtils.applyBackground(this.owner, this.owner.overlayAnimator);

                // hasBackground is set only when the spotlight is installed, and is false only for
                // a color equal to Color.TRANSPARENT (0).
                owner.hasBackground = color != Color.TRANSPARENT;
            }
        }
    }
}
