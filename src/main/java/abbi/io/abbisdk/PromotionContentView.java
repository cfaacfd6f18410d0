/*
 * Builds the content box of one promotion step. applyStyle sizes and places this layout inside the
 * given parent params, then a pooled WebView fills the box and a close button sits in its top
 * corner, reporting taps to the listener.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Content of a web survey: the survey page (the campaign's url) in a WebView, in the box the
 * style gives it on the screen, with the close button when the style shows one. Without layout
 * params the box is taken against the whole screen.
 */
public class PromotionContentView extends RelativeLayout {
    public PromotionStep promotion;

    public PromotionContentView(Context context, PromotionStep promotion, ViewStyle style,
                                ViewGroup.LayoutParams layoutParams, CtaListener listener) {
        super(context);
        this.promotion = promotion;
        RelativeLayout.LayoutParams params;
        // Params of any other type, or null, are dropped in favor of a screen-sized parent.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            params = (RelativeLayout.LayoutParams) layoutParams;
        } else {
            Point screenSize = ViewUtils.getScreenSize();
            params = new RelativeLayout.LayoutParams(screenSize.x, screenSize.y);
        }
        PromotionViewFactory.applyStyle(this, params, style);

        // A null or empty url adds no web view; the close button is still added after it, so it
        // draws above the page.
        if (promotion != null && !TextUtils.isEmpty(promotion.getUrl())) {
            WebView webView = WebViewPool.getInstance().getWebView(context, promotion.getUrl());
            addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (promotion != null && style.isVisible()) {
            addView(PromotionViewFactory.createCtaView(context, promotion.getPromotionId(), listener));
        }
    }
}
