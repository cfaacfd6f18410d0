/*
 * Builds the overlay for the current step of a promotion flow, entirely in the constructor. It
 * parses the step's JSON style and decides whether the promotion image goes at the top or the
 * bottom. It then walks the step's components to pick up a mask color and add a
 * PromotionContainerView, sets the scrim background, and shows itself with the chosen animation.
 * If the step or its JSON is null, the view is constructed but neither populated nor shown.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.OverlayElement;
import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import java.util.List;

import org.json.JSONObject;

public class PromotionView extends OverlayView {

    /**
     * Set when any mask component is seen; it gates the scrim background and is reported by
     * isBackgroundMasked.
     */
    public boolean maskApplied;

    public PromotionView(Context context, WMPromotionObject promotion, RelativeLayout.LayoutParams params) {
        super(context, params);

        // The passed object must be a PromotionFlow; any other WMPromotionObject throws
        // ClassCastException here.
        PromotionFlow flow = (PromotionFlow) promotion;
        PromotionStep step = flow.getCurrentStep();

        if (step != null) {

            JSONObject json = step.getPromotionJson();
            if (json != null) {

                ViewStyle promoStyle = ViewStyleParser.parseStyle(json);
                // Placement rules: an empty tag keeps an existing image source and otherwise
                // defaults to "bottom", a tag equal to "top" in any case forces "top", and any
                // other tag forces "bottom". For example, tag "TOP" gives top, and tag "left"
                // gives bottom.
                if (TextUtils.isEmpty(promoStyle.getTag())) {
                    if (TextUtils.isEmpty(promoStyle.getImageSource())) {
                        promoStyle.setImageSource("bottom");
                    }
                } else if (promoStyle.getTag().equalsIgnoreCase("top")) {
                    promoStyle.setImageSource("top");
                } else {
                    promoStyle.setImageSource("bottom");
                }

                /* Default scrim color, replaced by a mask component's style when one is present */
                int scrimColor = SdkConstants.scrimColor;
                if (step.getComponents() != null) {
                    for (OverlayElement element : (List<OverlayElement>) step.getComponents()) {

                        // look up the component's canvas by its id to read its style
                        ComponentCanvas canvas = (ComponentCanvas) step.getCanvas().get(element.getCanvasId());
                        ViewStyle parsedStyle = null;
                        if (canvas != null && canvas.getStyleJson() != null) {
                            parsedStyle = ViewStyleParser.parseStyle(canvas.getStyleJson());
                        }

                        // Only mask and promotion components are handled; each mask reassigns
                        // scrimColor, so the last mask in the list decides the color.
                        switch (element.getType()) {
                            case COMPONENT_TYPE_MASK:
                                maskApplied = true;
                                if (parsedStyle != null && parsedStyle.getTextColor() != null) {
                                    try {
                                        // The color comes from the style's text color, and the
                                        // alpha from its font family field parsed as a float; for
                                        // example "#FF0000" with "0.6" gives withAlpha(red, 0.6f).
                                        // A null or non-numeric font family, or an unparseable
                                        // color, throws and falls back to the default.
                                        scrimColor = ViewUtils.withAlpha(Color.parseColor(parsedStyle.getTextColor()), Float.parseFloat(parsedStyle.getFontFamily()));
                                    } catch (Exception e) {
                                        scrimColor = SdkConstants.scrimColor;
                                    }
                                } else {
                                    scrimColor = SdkConstants.scrimColor;
                                }
                                break;
                            case COMPONENT_TYPE_PROMOTION:
                                // A container is added only when the step is not in tooltip mode;
                                // each promotion component creates its own container and reassigns
                                // childOverlay.
                                if (!step.isTooltipEnabled()) {
                                    childOverlay = new PromotionContainerView(context, step, promoStyle, layoutParams, null);
                                    addView(childOverlay);
                                }
                                break;
                        }
                    }
                }
                // Without a mask component the background is not touched here, so not even the
                // default scrim color is applied.
                if (maskApplied) {
                    setBackgroundColor(scrimColor);
                }

                // An animation already set on the overlay wins; otherwise the step's animation is
                // used, then the flow's, and show runs even if both are null.
                if (animationConfig == null) {
                    animationConfig = step.getAnimation();
                    if (animationConfig == null) {
                        animationConfig = flow.getAnimation();
                    }
                }
                show(animationConfig);
            }
        }
    }

    public boolean isBackgroundMasked() {
        return maskApplied;
    }
}
