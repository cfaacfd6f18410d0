/*
 * Builds a full-size overlay for a floating message. It takes its style from the promotion's JSON,
 * hosts the message in a PromotionContainerView with an optional shadow, plays the entry
 * animation, and then positions the container. The background colour, the shadow and the position
 * each fail on their own: each logs or falls back without stopping the rest.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.json.JSONObject;

public class PromotionView5 extends OverlayView {

    public PromotionView5(Context context, RelativeLayout.LayoutParams layoutParams, WMPromotionObject promotion, CtaListener abbiViewActionListener){
        super(context, layoutParams);

        // The cast throws if the promotion is not a FloatingMessage, so this view only accepts
        // that type.
        FloatingMessage floatingMessage = (FloatingMessage) promotion;

        ViewStyle style = null;

        JSONObject styleJson = floatingMessage.getPromotionJson();
        if (styleJson != null) {
            style = ViewStyleParser.parseStyle(styleJson);
        }
        // An enabled style tints the whole overlay, while a missing or disabled style leaves it
        // transparent.
        if (style != null && style.isEnabled()) {
            int color;
            try {
                if (style.getTextColor() != null) {
                    // Combines the parsed text colour with the font-family value, parsed as a
                    // float, through ViewUtils.withAlpha. A missing text colour, or any parse
                    // failure such as a non-numeric value, falls back to scrimColor.
                    color = ViewUtils.withAlpha(Color.parseColor(style.getTextColor()), Float.parseFloat(style.getFontFamily()));
                } else {
                    color = SdkConstants.scrimColor;
                }

            } catch (Exception ignored) {
                color = SdkConstants.scrimColor;
            }
            this.setBackgroundColor(color);
        } else {
            this.setBackgroundColor(Color.TRANSPARENT);
        }
        // Without a parsed style, no container, shadow or animation is created, and only the
        // background is set.
        if (style != null) {

            childOverlay = new PromotionContainerView(context, floatingMessage, style, this.getLayoutParams(), abbiViewActionListener);
            try {
                if (style.getShadow() != null) {
                    shadowView = new FrameLayout(context);
                    PromotionViewFactory.applyShadow(shadowView, this.layoutParams, style);
                    // The shadow is added before the container, so the container draws above it.
                    this.addView(shadowView);
                }
            } catch (Exception e) {
                SdkLogger.error("failed to add shadow "+e.getMessage());
            }
            this.addView(childOverlay);
            show(floatingMessage.getAnimation());
            try {
                // Positioning happens only when both offsets are present. The start offset is
                // converted as x pixels and the end offset as y pixels.
                if (floatingMessage.getStartOffset() != null && floatingMessage.getEndOffset()!= null) {
                    try {
                        int offsetX = JsonParser.toPx(floatingMessage.getStartOffset().floatValue(), "x");
                        int offsetY = JsonParser.toPx(floatingMessage.getEndOffset().floatValue(), "y");
                        int width = JsonParser.resolveDimension("width", style.getWidth(), this.getLayoutParams().width);
                        // Copies the container's current size into new params, so only margins and
                        // alignment rules change.
                        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(childOverlay.getLayoutParams());
                        // With horizontal docking, the container sits offsetY from the top and is
                        // pinned to the right edge when offsetX is positive, otherwise to the left
                        // edge.
                        if (floatingMessage.getDocking() != null && floatingMessage.getDocking().equals("horizontal")) {
                            childParams.topMargin = offsetY;
                            if (offsetX > 0) {
                                childParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            } else {
                                childParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            }
                        } else if (floatingMessage.getDocking() != null && floatingMessage.getDocking().equals("vertical")) {
                            childParams.leftMargin = offsetX;
                            // The right margin leaves exactly the resolved width between the
                            // margins. For example, on a 1080 px wide screen, offsetX 40 and width
                            // 600 give a right margin of 440.
                            childParams.rightMargin = (int) (ViewUtils.getScreenSize().x - offsetX - width);
                            if (offsetY > 0) {
                                // With vertical docking, a positive offsetY pins the container to
                                // the bottom edge. Otherwise it stays at its default vertical
                                // position.
                                childParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            }
                        } else {
                            // With no docking, or an unknown docking value, the container is
                            // placed freely at the given offset with the same right-margin
                            // calculation.
                            childParams.leftMargin = offsetX;
                            childParams.topMargin = offsetY;
                            childParams.rightMargin = (int) (ViewUtils.getScreenSize().x - offsetX - width);
                        }
                        childOverlay.setLayoutParams(childParams);
                    } catch (Exception e) {
                        SdkLogger.error("failed to set view params "+e.getMessage());
                    }
                }
            } catch (Exception e) {
                SdkLogger.error(e.getMessage());
            }
        }
    }
}
