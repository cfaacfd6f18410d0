/*
 * Full-screen overlay for one promotion step. It parses the step's style, colours the backdrop and
 * wires backdrop touches, then builds the step's content view, an optional CTA and a shadow,
 * rotating them when the step's orientation differs from the screen's. For a skippable element of
 * step type 2 it subscribes to the JS bridge, so each screen change re-runs updateStepState, which
 * also runs once when the view is ready. hide removes that subscription.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.ScreenListener;
import abbi.io.abbisdk.jsbridge.WMJsBridgeInterface;
import abbi.io.abbisdk.jsbridge.WebViewJsBridge;
import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.json.JSONObject;

public class PromotionView2 extends OverlayView {
    public PromotionStep promotion;
    public ViewStyle style;
    /**
     * listener3 receives CTA results both from the backdrop and from skippable steps.
     * bridgeCallback is kept so that hide can unregister it.
     */
    public CtaListener listener3;
    public ScreenListener bridgeCallback;

    public PromotionView2(Context context, RelativeLayout.LayoutParams layoutParams, WMPromotionObject promotion, CtaListener listener) {
        this(context, layoutParams, promotion, listener, true);
    }

    public PromotionView2(Context context, RelativeLayout.LayoutParams layoutParams, WMPromotionObject step, CtaListener listener, boolean addViews) {
        super(context, layoutParams);
        // The step must be a PromotionStep, or this cast throws ClassCastException.
        this.promotion = (PromotionStep)step;
        this.listener3 = listener;
        this.style = null;
        JSONObject promotionJson = promotion.getPromotionJson();
        if (promotionJson != null) {
            this.style = ViewStyleParser.parseStyle(promotionJson);
        }

        // A backdrop is drawn only for an enabled style. Its colour starts as the default scrim;
        // when a text colour is set, it becomes that colour with an alpha parsed as a float from
        // the style's font family value. A parse failure keeps the scrim.
        if (this.style != null && this.style.isEnabled()) {
            int color = SdkConstants.scrimColor;
            if (this.style.getTextColor() != null) {
                try {
                    color = ViewUtils.withAlpha(Color.parseColor(this.style.getTextColor()), Float.parseFloat(this.style.getFontFamily()));
                } catch (Exception e) {
                    SdkLogger.error(e.getMessage());
                }
            }

            setBackgroundColor(color);
            String ctaUrl = TextUtils.isEmpty(promotion.getBackcoverCta()) ? "abbi://none" : promotion.getBackcoverCta();
            setOnTouchListener(new PromotionTouchListener(this, ctaUrl, step));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }

        boolean rotated = false;

        int promotionWidth;
        RelativeLayout.LayoutParams promotionParams;
        int promotionHeight;
        // When addViews is false, only the backdrop and the bridge subscription are set up: no
        // child view, no shadow and no show animation.
        if (addViews) {
            if (this.style != null) {
                promotionWidth = layoutParams.width;
                promotionHeight = layoutParams.height;
                promotionParams = new RelativeLayout.LayoutParams(promotionWidth, promotionHeight);
                // swap width and height when the step's orientation differs from the screen's
                if (this.promotion.isPortrait() && promotionParams.width > promotionParams.height || this.promotion.isLandscape() && promotionParams.width < promotionParams.height) {
                    // The swap also allows for the status bar. Portrait step on a 1920×1080 layout
                    // with a 60 px status bar: height becomes 1920 and width 1080 + 60 = 1140.
                    // Landscape step on a 1080×1920 layout: width becomes 1920 and height 1080 −
                    // 60 = 1020.
                    rotated = true;
                    promotionHeight = promotionParams.width;
                    int statusBarHeight = ViewUtils.getStatusBarHeight(context);
                    promotionHeight -= this.promotion.isLandscape() ? statusBarHeight : 0;
                    promotionParams.width = promotionParams.height + (this.promotion.isPortrait() ? statusBarHeight : 0);
                    promotionParams.height = promotionHeight;
                }

                // The content view is sized with the possibly swapped params, then turned back
                // into the screen's frame using the original layout width.
                this.childOverlay = new PromotionContainerView(context, this.promotion, this.style, promotionParams, listener);
                if (rotated) {
                    this.applyRotation(layoutParams.width, this.childOverlay);
                }

                if (this.style.isVisible()) {
                    CtaImageView cta = PromotionViewFactory.createCtaView(context, step.getPromotionId(), listener);
                    this.childOverlay.addView(cta);
                }
            }

            try {
                // When rotated, the shadow gets swapped dimensions; otherwise it uses the
                // overlay's own params. It is added before the content view, so it is drawn
                // beneath it.
                if (this.style != null && this.style.getShadow() != null) {
                    this.shadowView = new FrameLayout(context);
                    RelativeLayout.LayoutParams shadowParams;
                    if (rotated) {
                        shadowParams = new RelativeLayout.LayoutParams(this.layoutParams.height, this.layoutParams.width);
                    } else {
                        shadowParams = this.layoutParams;
                    }

                    PromotionViewFactory.applyShadow(this.shadowView, shadowParams, this.style);
                    if (rotated) {
                        this.applyRotation(this.layoutParams.width, this.shadowView);
                    }

                    this.addView(this.shadowView);
                }
            } catch (Exception e) {
                SdkLogger.error("failed to add shadow " + e.getMessage());
            }

            if (this.childOverlay != null) {
                this.addView(this.childOverlay);
            }
            this.show(this.promotion.getAnimation());
        }

        // Subscribes only for skippable elements of step type 2, the same case in which
        // updateStepState reports a skip.
        if (this.promotion.isStepType2() && this.promotion.getElement() != null && this.promotion.getElement().isSkippable()) {
            this.bridgeCallback = new JsBridgeCallback(this);
            WebViewJsBridge.getInstance().addScreenListener(this.bridgeCallback);
        }

    }

    /**
     * Rotates a view by 90 or 270 degrees according to the display rotation and moves it with
     * translations, because rotation turns the view around its centre. Its margins are then
     * cleared, since the translations now carry that offset. With no current activity the rotation
     * is skipped, but the margins are still cleared.
     */
    public final void applyRotation(int parentWidth, View view) {
        try {
            float viewWidth = (float)view.getLayoutParams().width;
            float viewHeight = (float)view.getLayoutParams().height;
            int currentTopMargin = ((RelativeLayout.LayoutParams)view.getLayoutParams()).topMargin;
            int currentLeftMargin = ((RelativeLayout.LayoutParams)view.getLayoutParams()).leftMargin;
            Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
            if (currentActivity != null) {
                int deviceRotation = currentActivity.getWindowManager().getDefaultDisplay().getRotation();
                switch(deviceRotation) {
                    case 0:
                        view.setRotation(90.0F);
                        // Example for display rotation 0: a 1140×1920 view with a left margin of 0
                        // is turned 90° and moved up by (1920 − 1140) / 2 = 390 px, so its rotated
                        // top edge lands at y = 0.
                        view.setTranslationY((float)currentLeftMargin - (viewHeight - viewWidth) / 2.0F);
                        break;
                    case 1:
                        view.setRotation(270.0F);
                        view.setTranslationX((float)currentTopMargin - (viewWidth - viewHeight) / 2.0F);
                        view.setTranslationY((float)currentLeftMargin - (viewHeight - viewWidth) / 2.0F);
                        break;
                    case 2:
                        view.setRotation(270.0F);
                        view.setTranslationY((float)currentTopMargin - (viewWidth - viewHeight) / 2.0F);
                        break;
                    case 3:
                        view.setRotation(90.0F);
                        view.setTranslationX((float)parentWidth - viewHeight - (float)currentTopMargin - (viewWidth - viewHeight) / 2.0F);
                        view.setTranslationY((float)currentLeftMargin - (viewHeight - viewWidth) / 2.0F);
                }
            }

            ((RelativeLayout.LayoutParams)view.getLayoutParams()).setMargins(0, 0, 0, 0);
        } catch (Exception e) {
            SdkLogger.error("Rotation failed: ", e.getMessage());
        }

    }

    @Override
    public void hide() {
        // Removing the bridge listener here stops screen changes from re-running the step after
        // the overlay is gone.
        super.hide();
        if (this.bridgeCallback != null) {
            WebViewJsBridge.getInstance().removeScreenListener(this.bridgeCallback);
        }

    }

    @Override
    public void onReady() {
        super.onReady();
        this.updateStepState();
    }

    public final void updateStepState() {
        if (this.promotion != null) {
            if (this.promotion.isStepType2()) {
                if (this.promotion.getElement() != null && this.promotion.getElement().isSkippable()) {
                    StepElement stepElement = this.promotion.getElement();
                    if (this.listener3 != null) {
                        this.promotion.getPromotionEventsData().setSkippable(true);
                        this.listener3.onCtaResult(stepElement.getCtaId(), "abbi://wt/step", this.promotion.getPromotionId());
                    }
                } else if (this.listener != null) {
                    this.listener.onComplete();
                }
            }
        }
    }

    /**
     * Static hook that JsBridgeCallback uses to re-run the step check on a screen change.
     */
    public static void refreshStep(PromotionView2 step2PromotionView) {
        step2PromotionView.updateStepState();
    }
}
