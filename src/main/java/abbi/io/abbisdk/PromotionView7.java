/*
 * Builds a full-screen overlay for a promotion step. It parses the step's promotion JSON into a
 * style once and uses that style to pick the backdrop color. When a style exists, it adds a
 * PromotionContentView that places the survey inside. CTA taps from that content go to the given
 * listener.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import org.json.JSONObject;

/**
 * Full-screen layer behind a promotion; the backdrop tint depends on the parsed style, and content
 * is added only when a style could be parsed.
 */
public class PromotionView7 extends OverlayView {

    public PromotionView7(Context context, RelativeLayout.LayoutParams params, WMPromotionObject promotionObject, CtaListener ctaListener) {
        super(context, params);

        // promotionObject must be a PromotionStep or null; any other type throws
        // ClassCastException here.
        PromotionStep promotionStep = (PromotionStep) promotionObject;
        JSONObject promotionJson = promotionStep != null ? promotionStep.getPromotionJson() : null;
        ViewStyle style = promotionJson != null ? ViewStyleParser.parseStyle(promotionJson) : null;
        int background;

        if (style != null && style.isEnabled()) {
            int color;
            float alpha;
            try {
                // The text color and font family fields are read as the backdrop color and alpha;
                // if either fails to parse, the fixed scrim color is used.
                color = Color.parseColor(style.getTextColor());
                alpha = Float.parseFloat(style.getFontFamily());
                background = ViewUtils.withAlpha(color, alpha);
            } catch (Exception e) {
                background = SdkConstants.scrimColor;
            }
        } else {
            // With no style, or a disabled one, the layer stays transparent.
            background = Color.TRANSPARENT;
        }

        this.setBackgroundColor(background);

        // A disabled style still adds content; only the backdrop depends on isEnabled. Null params
        // make the content measure against the whole screen.
        if (style != null) {
            PromotionContentView view = new PromotionContentView(context, (PromotionStep) promotionObject, style, null, ctaListener);
            this.addView(view);
        }
    }
}
