/*
 * Turns campaign content widgets into Android views. createView picks a builder by widget type,
 * and each builder sets the text or image, the CTA data and the listener wiring. applyStyle then
 * sizes and places the view inside its parent's params and paints its background. Each ViewStyle
 * getter's role is fixed by how it is used below. Submit CTAs and survey inputs are handed to a
 * PromotionListener. The styling helpers also work on bitmaps and on separate shadow views placed
 * behind content.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the view of one content widget of a campaign and applies the widget styles: size and
 * place in the parent, background, border, corners, shadow, text and images. Widget groups go to
 * PromotionViewFactory2.
 */
public abstract class PromotionViewFactory {

    /**
     * CTA values compared or assigned here: a CTA starting with SUBMIT_URL makes its view a toggle
     * registered with the listener, and CLOSE_URL is the close button's CTA.
     */
    public static final String CLOSE_URL = "abbi://close";
    public static final String SUBMIT_URL = "abbi://submit";

    //region widgets

    /**
     * The view for a widget by its type ("text", "img", "btn", "input", "video"/"web" or "group"),
     * placed and styled inside a parent of the given params; null for a type without a view (e.g.
     * "mask", drawn by the overlay) or on error.
     */
    public static View createView(Context context, WMPromotionObject promotion, ContentElement element,
                                  RelativeLayout.LayoutParams params, CtaListener listener) {
        // Any exception from a builder, including the cast in createInput, is logged and turns
        // into a null view instead of reaching the caller.
        try {
            // A null type becomes empty and so falls to the default case, which returns null.
            String type = element.getType() != null ? element.getType() : "";
            // Groups leave before the style is parsed, since PromotionViewFactory2 builds them
            // whole.
            if (type.equals("group")) {
                return PromotionViewFactory2.createView(context, promotion, element, params, listener);
            }
            // A widget without a style parses an empty object, so every builder gets a non-null
            // style.
            ViewStyle style = ViewStyleParser.parseStyle(element.getStyle() != null ? element.getStyle() : new JSONObject());
            // Without a promotion, the element's origin stands as the promotion id reported with
            // CTAs.
            String promotionId = promotion != null ? promotion.getPromotionId() : element.getOrigin();

            View view;
            switch (type) {
                case "text":
                    view = createTextView(context, element, style, promotionId, listener);
                    break;
                case "img":
                    view = createImage(context, element, style, promotionId, listener);
                    break;
                case "btn":
                    view = createButton(context, element, style, promotionId, listener);
                    break;
                case "input":
                    // Only inputs get the parent params, which they use to size the rating widget.
                    view = createInput(context, element, style, params, listener);
                    break;
                case "video":
                case "web":
                    // Web and video widgets are a pooled WebView for the element's url, with no
                    // CTA wiring.
                    view = WebViewPool.getInstance().getWebView(context, element.getUrl());
                    break;
                default:
                    return null;
            }

            // The style's layout params are set after building, replacing whatever params the
            // built view had.
            applyStyle(view, params, style);
            // The translated accessibility label wins, and the style's image url is the fallback.
            // With neither, the content description is left unset.
            String label = LanguageManager.getInstance().translateKey(element.getTranslatableFields(), "accessibilityLabel");
            if (TextUtils.isEmpty(label)) {
                label = style.getImageUrl();
            }
            if (!TextUtils.isEmpty(label)) {
                view.setContentDescription(label);
            }
            return view;
        } catch (Exception e) {
            SdkLogger.error("failed to create widget view " + e.getMessage());
        }
        return null;
    }

    /**
     * The widget text in the current language, its own text otherwise.
     */
    public static String getText(ContentElement element) {
        // An empty translation, for example no entry for the current language, falls back to the
        // element's plain text.
        String text = LanguageManager.getInstance().translateKey(element.getTranslatableFields(), "text");
        return TextUtils.isEmpty(text) ? element.getText() : text;
    }

    public static boolean isAccessibilityEnabled() {
        // False while no SDK data has been loaded.
        AppConfig appConfig = ActivityTracker2.getInstance().getSdkData();
        return appConfig != null && appConfig.isAccessibilityEnabled();
    }

    /**
     * A text, rich when the widget has rich text. A widget with a CTA sits in a PromotionLayout
     * that reports taps on it.
     */
    public static View createTextView(Context context, ContentElement element, ViewStyle style, String promotionId, CtaListener listener) {
        TextView textView = new TextView(context);
        // The view-wide text style goes first; rich text spans apply on top of it within their
        // ranges.
        applyTextStyle(textView, style);
        // Only a rich text object with an "ops" array is used; otherwise the plain or translated
        // text is shown.
        JSONArray ops = element.getRichText() != null ? element.getRichText().optJSONArray("ops") : null;
        if (ops != null) {
            CharSequence text = buildRichText(ops, element, listener);
            textView.setText(text);
            // links take taps only through a movement method, which also makes the text clickable
            if (text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), CtaClickSpan.class).length > 0) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            textView.setText(getText(element));
        }

        // A text without a CTA is returned bare. With one, it is wrapped at full width so the
        // whole area takes taps.
        if (TextUtils.isEmpty(element.getCta())) {
            return textView;
        }
        PromotionLayout layout = new PromotionLayout(context);
        layout.setCta(element.getCta());
        layout.setCtaId(element.getCtaId());
        layout.setPromotionId(promotionId);
        layout.setCtaListener(listener);
        layout.setAppAccessibilityEnabled(isAccessibilityEnabled());
        layout.addView(textView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Prefix match, so any CTA beginning with SUBMIT_URL counts as a submit.
        if (element.getCta().startsWith(SUBMIT_URL)) {
            registerToggle(layout, listener);
        }
        return layout;
    }

    /**
     * Text from rich-text operations ({"insert": text, "attributes": {...}}); bold, italic,
     * underline, strike, color, background and size are drawn, and a "link" becomes a CTA
     * reported to the listener.
     */
    public static CharSequence buildRichText(JSONArray ops, ContentElement element, CtaListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < ops.length(); i++) {
            JSONObject op = ops.optJSONObject(i);
            // Entries that are not objects, or whose insert is not a string, are skipped and add
            // nothing.
            if (op == null || !(op.opt("insert") instanceof String)) {
                continue;
            }
            SpannableString part = new SpannableString(op.optString("insert"));
            JSONObject attributes = op.optJSONObject("attributes");
            // Spans cover the whole part; an empty part gets none, since a zero-length range has
            // nothing to mark.
            if (attributes != null && part.length() > 0) {
                int end = part.length();
                if (attributes.optBoolean("bold")) {
                    part.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (attributes.optBoolean("italic")) {
                    part.setSpan(new StyleSpan(Typeface.ITALIC), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (attributes.optBoolean("underline")) {
                    part.setSpan(new UnderlineSpan(), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (attributes.optBoolean("strike")) {
                    part.setSpan(new StrikethroughSpan(), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // parseScaledInt with scale 1 gives the color int; a null result, with no usable
                // value, skips the span.
                Integer color = ViewUtils.parseScaledInt(attributes.optString("color"), 1f);
                if (color != null) {
                    part.setSpan(new ForegroundColorSpan(color), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                Integer background = ViewUtils.parseScaledInt(attributes.optString("background"), 1f);
                if (background != null) {
                    part.setSpan(new BackgroundColorSpan(background), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Only a positive size is applied, as an absolute pixel size.
                int size = JsonParser.parseDimension("size", attributes.optString("size"), 1);
                if (size > 0) {
                    part.setSpan(new AbsoluteSizeSpan(size), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // optString gives an empty string for a missing link, so only ops with a link
                // become CTA text. Every link shares the element's CTA id.
                String link = attributes.optString("link");
                if (!TextUtils.isEmpty(link)) {
                    ClickableCtaText ctaText = new ClickableCtaText(part);
                    ctaText.setCta(link);
                    ctaText.setCtaId(element.getCtaId());
                    ctaText.setListener(listener);
                }
            }
            // Parts are appended in order, so the result is all string inserts joined together.
            builder.append(part);
        }
        return builder;
    }

    public static View createImage(Context context, ContentElement element, ViewStyle style, String promotionId, CtaListener listener) {
        String url = element.getUrl();
        // A ".gif" url in any letter case takes the animated path.
        if (url != null && url.toLowerCase().endsWith(".gif")) {
            // animated images are decoded frame by frame by the view itself
            RemoteImageView imageView = new RemoteImageView(context, null, style, url);
            imageView.setScaleType(style.getScaleType());
            imageView.setCta(element.getCta());
            imageView.setCtaId(element.getCtaId());
            imageView.setPromotionId(promotionId);
            // The animated view always gets the listener, unlike the still image below, which gets
            // one only with a CTA.
            imageView.setCtaListener(listener);
            return imageView;
        }
        CtaImageView imageView = new CtaImageView(context, style);
        imageView.setScaleType(style.getScaleType());
        // adjustViewBounds lets a wrap-content side follow the image's aspect ratio.
        imageView.setAdjustViewBounds(true);
        imageView.setCta(element.getCta());
        imageView.setCtaId(element.getCtaId());
        imageView.setPromotionId(promotionId);
        imageView.setAppAccessibilityEnabled(isAccessibilityEnabled());
        // Without a CTA no listener is set, so taps on the image report nothing.
        if (!TextUtils.isEmpty(element.getCta())) {
            imageView.setCtaListener(listener);
        }
        // The bitmap arrives later through the cache, so the view is returned empty until then;
        // with no url it stays empty.
        if (!TextUtils.isEmpty(url)) {
            AssetImageCache.getInstance().loadImage(url, new ImageViewFactory.IconTarget(imageView));
        }
        return imageView;
    }

    /**
     * A CTA button; its icon comes from the style's "icon". A submit button of a survey is
     * enabled only while the answers are valid.
     */
    public static View createButton(Context context, ContentElement element, ViewStyle style, String promotionId, CtaListener listener) {
        CtaButton button = new CtaButton(context, null, 0);
        // Keeps the label as written rather than in capitals.
        button.setAllCaps(false);
        applyTextStyle(button, style);
        button.setText(getText(element));
        button.setCta(element.getCta());
        button.setCtaId(element.getCtaId());
        button.setPromotionId(promotionId);
        button.setCtaListener(listener);

        // The button icon comes from the style's getAnimation value; without a url, no icon is
        // loaded.
        SideImageConfig icon = style.getAnimation();
        if (icon != null && !TextUtils.isEmpty(icon.getUrl())) {
            button.setStyle(icon);
            AssetImageCache.getInstance().loadImage(icon.getUrl(), new ButtonIconLoader(button));
        }
        // Checked for null because a button may have no CTA.
        if (element.getCta() != null && element.getCta().startsWith(SUBMIT_URL)) {
            registerToggle(button, listener);
        }
        return button;
    }

    public static void registerToggle(EnabledToggle toggle, CtaListener listener) {
        // Only a PromotionListener tracks toggles; with any other listener the view is not
        // registered.
        if (listener instanceof PromotionListener) {
            ((PromotionListener) listener).registerChild(toggle);
        }
    }

    /**
     * A survey answer: a text field for input type "text", a rating widget otherwise, laid out in
     * the size the style gives it in the parent. The mandatory flag is the value that the survey
     * item put into the field.
     */
    public static View createInput(Context context, ContentElement element, ViewStyle style,
                                   RelativeLayout.LayoutParams params, CtaListener listener) {
        // Input elements must be RatingField; another type throws here, and createView logs it and
        // returns null.
        RatingField field = (RatingField) element;
        // Only a Boolean true counts as mandatory; null, false or any other value leaves the field
        // optional.
        boolean mandatory = Boolean.TRUE.equals(field.getValue());
        CtaComponent component;
        View view;
        if ("text".equals(field.getInputType())) {
            CtaEditText editText = new CtaEditText(context);
            applyTextStyle(editText, style);
            // Translated placeholder first, the field's own placeholder otherwise.
            String placeholder = LanguageManager.getInstance().translateKey(field.getTranslatableFields(), "placeholder");
            editText.setHint(TextUtils.isEmpty(placeholder) ? field.getPlaceholder() : placeholder);
            // The hint color comes from the style's getAction value; a missing or unusable value
            // keeps the default hint color.
            Integer hintColor = ViewUtils.parseScaledInt(style.getAction(), 1f);
            if (hintColor != null) {
                editText.setHintTextColor(hintColor);
            }
            editText.setCtaId(field.getCtaId());
            editText.setMandatory(mandatory);
            component = editText;
            view = editText;
        } else {
            RatingWidgetView ratingView = new RatingWidgetView(context);
            ratingView.setCtaId(field.getCtaId());
            ratingView.setMandatory(mandatory);
            // the widgets take the width to share among their options and the height they fit in
            Point screenSize = ViewUtils.getScreenSize();
            // The parent size falls back to the screen when params are null or not a fixed size,
            // since MATCH_PARENT is -1 and WRAP_CONTENT is -2.
            int parentWidth = params != null && params.width > 0 ? params.width : screenSize.x;
            int width = JsonParser.resolveDimension("width", style.getWidth(), parentWidth);
            int height = JsonParser.resolveDimension("height", style.getHeight(), params != null && params.height > 0 ? params.height : screenSize.y);
            // A resolved size of 0 or less falls back: width to the parent width, height to 56dp.
            // For example, no style width in a 1080px parent gives a 1080px wide widget.
            ratingView.createWidget(field.getRatingType(), field.getMinOptions(), field.getMaxOptions(),
                    width > 0 ? width : parentWidth, height > 0 ? height : ViewUtils.dpToPx(56), style);
            component = ratingView;
            view = ratingView;
        }
        // Both branches end here: the component gets its field, then a PromotionListener is told
        // it is attached.
        component.setWidget(field);
        if (listener instanceof PromotionListener) {
            ((PromotionListener) listener).onInputAttached(component);
        }
        return view;
    }

    /**
     * The close button of a campaign, an X in its top corner that sends abbi://close.
     */
    public static CtaImageView createCtaView(Context context, String promotionId, CtaListener listener) {
        CtaImageView closeButton = new CtaImageView(context, null);
        // A 24dp square, 8dp in from the parent's top and end edges; end follows the layout
        // direction.
        int size = ViewUtils.dpToPx(24);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.topMargin = ViewUtils.dpToPx(8);
        params.setMarginEnd(ViewUtils.dpToPx(8));
        closeButton.setLayoutParams(params);
        closeButton.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        closeButton.setContentDescription("Close");
        closeButton.setCta(CLOSE_URL);
        // -1 is the CTA id that marks this tap as a cancel.
        closeButton.setCtaId(-1);
        closeButton.setPromotionId(promotionId);
        closeButton.setAppAccessibilityEnabled(isAccessibilityEnabled());
        closeButton.setCtaListener(listener);
        // The X icon loads through the cache afterwards; until then the button shows no image.
        AssetImageCache.getInstance().loadImage(IconPaths.xCloseIconPath, new CloseButtonBitmapTarget(closeButton));
        return closeButton;
    }

    /**
     * Same as createCtaView.
     */
    public static CtaImageView create(Context context, String promotionId, CtaListener listener) {
        return createCtaView(context, promotionId, listener);
    }

    /**
     * Loads a button icon into the button once it arrives.
     */
    public static class ButtonIconLoader extends ImageViewTarget {
        public ButtonIconLoader(CtaButton button) {
            super(button);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            CtaButton button = (CtaButton) getTarget();
            // With no target, the bitmap is not applied.
            if (button != null) {
                button.setIcon(bitmap);
            }
        }
    }

    //endregion

    //region styles

    /**
     * Gives view new layout params from the style: width and height (a percentage is a share of
     * the parent's size) and its place by horizontal and vertical alignment (left/center/right,
     * top/center/bottom; center when none), edge margins and x/y offsets; then its background,
     * border and corners. The parent's params are only read.
     */
    public static void applyStyle(View view, RelativeLayout.LayoutParams params, ViewStyle style) {
        // A null view or style changes nothing.
        if (view == null || style == null) {
            return;
        }
        Point screenSize = ViewUtils.getScreenSize();
        // Only fixed positive sizes count as the parent's. MATCH_PARENT, WRAP_CONTENT and null
        // params fall back to the screen size.
        int parentWidth = params != null && params.width > 0 ? params.width : screenSize.x;
        int parentHeight = params != null && params.height > 0 ? params.height : screenSize.y;

        // resolveDimension turns the style value into pixels against the parent; 0 or less means
        // unset, and that side wraps content.
        int width = JsonParser.resolveDimension("width", style.getWidth(), parentWidth);
        int height = JsonParser.resolveDimension("height", style.getHeight(), parentHeight);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);

        // getLabel holds the horizontal alignment; any value other than left or right centers the
        // view.
        String hAlign = style.getLabel() != null ? style.getLabel() : "";
        if (width > 0) {
            // a known width is placed with an explicit left margin, which rotation and the
            // overlays read back
            int left = hAlign.equals("left") ? style.getLeft()
                    : hAlign.equals("right") ? parentWidth - width - style.getRight()
                    : (parentWidth - width) / 2;
            // For a parent 1080 wide and a view 300 wide: "right" with right 20 gives 1080-300-20
            // = 760, center gives (1080-300)/2 = 390, and "left" gives getLeft. getOffsetX is
            // added last.
            layoutParams.leftMargin = left + style.getOffsetX();
        } else {
            // Without a width, the view is placed by a rule, and the left and right margins keep
            // its spacing from the edges.
            layoutParams.addRule(hAlign.equals("left") ? RelativeLayout.ALIGN_PARENT_LEFT
                    : hAlign.equals("right") ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.leftMargin = style.getLeft() + style.getOffsetX();
            layoutParams.rightMargin = style.getRight();
        }
        // getImageSource holds the vertical alignment, handled like the horizontal one.
        String vAlign = style.getImageSource() != null ? style.getImageSource() : "";
        if (height > 0) {
            int top = vAlign.equals("top") ? style.getTop()
                    : vAlign.equals("bottom") ? parentHeight - height - style.getBottom()
                    : (parentHeight - height) / 2;
            // For example, parent height 1920, view height 400 and "bottom" with bottom 40 give
            // 1920-400-40 = 1480 before getOffsetY.
            layoutParams.topMargin = top + style.getOffsetY();
        } else {
            layoutParams.addRule(vAlign.equals("top") ? RelativeLayout.ALIGN_PARENT_TOP
                    : vAlign.equals("bottom") ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.CENTER_VERTICAL);
            layoutParams.topMargin = style.getTop() + style.getOffsetY();
            layoutParams.bottomMargin = style.getBottom();
        }
        // The new params replace the view's old ones, dropping any rules or margins set before.
        view.setLayoutParams(layoutParams);

        // The background comes after the params, because a radial gradient reads the new width and
        // height.
        applyBackground(view, style);
    }

    /**
     * Background color or gradient, border and corner radius of the style; a style without any of
     * them leaves the view's background alone.
     */
    public static void applyBackground(View view, ViewStyle style) {
        // Roles here: getFillColor is the fill, getFontWeight the border color, getRadius the
        // border width in pixels, and getStrokeWidth the single corner radius.
        Integer color = style.getFillColor();
        Gradient gradient = style.getGradient();
        int[] colors = gradient != null ? gradient.getColors() : null;
        Integer borderColor = style.getFontWeight();
        int borderWidth = style.getRadius();
        int cornerRadius = style.getStrokeWidth();
        // With nothing to draw, the view keeps whatever background it already has.
        if (color == null && colors == null && (borderWidth <= 0 || borderColor == null) && cornerRadius <= 0 && style.getCornerRadii() == null) {
            return;
        }

        GradientDrawable drawable = new GradientDrawable();
        // A gradient needs at least two colors; with one color or none, the fill color is used.
        if (colors != null && colors.length > 1) {
            drawable.setColors(colors);
            if ("radial".equals(gradient.getType())) {
                drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                // The radial radius is half the larger side of the layout params, so these must
                // already be set; a 300x200 view gives 150.
                drawable.setGradientRadius(Math.max(view.getLayoutParams().width, view.getLayoutParams().height) / 2f);
            } else {
                // Any gradient type other than "radial" is drawn as linear, at the nearest
                // orientation to its angle.
                drawable.setOrientation(toOrientation(gradient.getAngle()));
            }
        } else if (color != null) {
            drawable.setColor(color);
        } else {
            // Only a border or corners were asked for, so the inside stays clear.
            drawable.setColor(Color.TRANSPARENT);
        }
        // A border needs both a positive width and a color.
        if (borderWidth > 0 && borderColor != null) {
            drawable.setStroke(borderWidth, borderColor);
        }
        // Per-corner radii win over the single radius.
        if (style.getCornerRadii() != null) {
            drawable.setCornerRadii(style.getCornerRadii().toFloatArray());
        } else {
            drawable.setCornerRadius(cornerRadius);
        }
        ViewUtils.applyBackground(view, drawable);
    }

    /**
     * A CSS-like gradient angle (0 = to top, 90 = to right) to the nearest drawable orientation.
     */
    public static GradientDrawable.Orientation toOrientation(int angle) {
        GradientDrawable.Orientation[] orientations = {
                GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.BL_TR,
                GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.TL_BR,
                GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.TR_BL,
                GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.BR_TL};
        // Normalizes the angle to 0..359, then rounds to the nearest 45 degree step. -45 gives
        // 315, step 7, BR_TL; 100 gives 2.22, step 2, LEFT_RIGHT; 350 rounds to 8, which wraps to
        // 0, BOTTOM_TOP.
        int index = Math.round((((angle % 360) + 360) % 360) / 45f) % 8;
        return orientations[index];
    }

    /**
     * Color, size, font, alignment, decoration, padding, shadow and gradient of a text.
     */
    public static void applyTextStyle(TextView textView, ViewStyle style) {
        // getDescription holds the text color; a missing or unusable value keeps the view's color.
        Integer color = ViewUtils.parseScaledInt(style.getDescription(), 1f);
        if (color != null) {
            textView.setTextColor(color);
        }
        if (style.getFontSize() > 0) {
            // The pixel unit takes the font size as raw pixels, without the user's font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) style.getFontSize());
        }
        Typeface typeface = createTypeface(textView.getContext(), style);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }

        // getGravity holds the alignment: left and right keep vertical centering, and anything
        // else centers both ways.
        String alignment = style.getGravity() != null ? style.getGravity() : "";
        switch (alignment) {
            case "left":
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                break;
            case "right":
                textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
            default:
                textView.setGravity(Gravity.CENTER);
        }

        // getTPath holds the decoration. contains lets one value set both flags, for example
        // "underline line-through", each OR-ed onto the existing paint flags.
        String decoration = style.getTPath() != null ? style.getTPath() : "";
        if (decoration.contains("underline")) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        if (decoration.contains("line-through")) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // getRotation is used as padding, in dp, on all four sides.
        if (style.getRotation() > 0) {
            int padding = ViewUtils.dpToPx(style.getRotation());
            textView.setPadding(padding, padding, padding, padding);
        }

        Shadow shadow = style.getTextShadow();
        // A text shadow needs a color; its radius and offsets are used as given.
        if (shadow != null && shadow.getColor() != null) {
            textView.setShadowLayer(shadow.getRadius(), shadow.getOffsetX(), shadow.getOffsetY(), shadow.getColor());
        }

        Gradient gradient = style.getBorderGradient();
        int[] colors = gradient != null ? gradient.getColors() : null;
        if (colors != null && colors.length > 1) {
            float size = textView.getTextSize();
            // getBorderGradient colors the glyphs with a shader four text sizes wide and one high,
            // mirrored beyond that; 40px text reflects the gradient every 160px across.
            textView.getPaint().setShader(new LinearGradient(0, 0, size * 4, size, colors, null, Shader.TileMode.MIRROR));
        }
    }

    /**
     * The style's font family (from the app's fonts) in its weight and slant; null when the style
     * asks for neither a family nor a bold or italic face.
     */
    public static Typeface createTypeface(Context context, ViewStyle style) {
        // Roles: getShadowColor is the family, getBorderStyle the weight, getBackgroundColor a
        // second bold marker, and getBorderColor the slant.
        String family = style.getShadowColor();
        String weight = style.getBorderStyle() != null ? style.getBorderStyle() : "";
        String familyWeight = style.getBackgroundColor() != null ? style.getBackgroundColor() : "";
        // "bold" and weights 600 to 900 count as bold; "500" or "normal" do not.
        boolean bold = weight.equals("bold") || weight.equals("600") || weight.equals("700") || weight.equals("800")
                || weight.equals("900") || familyWeight.equals("bold");
        boolean italic = "italic".equals(style.getBorderColor());
        int face = bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : italic ? Typeface.ITALIC : Typeface.NORMAL;

        Typeface typeface = null;
        if (!TextUtils.isEmpty(family) && context != null) {
            // A failed load leaves null, and the default family is used below.
            typeface = FontCache.getInstance().loadTypeface(context, family);
        }
        // Null tells the caller to keep the view's current typeface.
        if (typeface == null && face == Typeface.NORMAL) {
            return null;
        }
        // Typeface.create with a null family gives the default family in the requested face.
        return Typeface.create(typeface, face);
    }

    /**
     * The bitmap with the style's rounded corners and border drawn in.
     */
    public static Bitmap applyStyle(Bitmap bitmap, ViewStyle style) {
        if (bitmap == null || style == null) {
            // Null input returns the same bitmap untouched.
            return bitmap;
        }
        try {
            // A new ARGB bitmap of the same size, so the cut corners come out transparent.
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Path path = new Path();
            if (style.getCornerRadii() != null) {
                path.addRoundRect(rect, style.getCornerRadii().toFloatArray(), Path.Direction.CW);
            } else {
                // The single radius from getStrokeWidth applies when no per-corner radii are set;
                // 0 gives square corners.
                path.addRoundRect(rect, style.getStrokeWidth(), style.getStrokeWidth(), Path.Direction.CW);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The source is painted through a shader, so it fills only the rounded path.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawPath(path, paint);

            Integer borderColor = style.getFontWeight();
            if (style.getRadius() > 0 && borderColor != null) {
                Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
                border.setStyle(Paint.Style.STROKE);
                // The stroke is twice the border width and clipped to the path, so only its inner
                // half shows, giving a border getRadius pixels wide inside the edge.
                border.setStrokeWidth(style.getRadius() * 2);
                border.setColor(borderColor);
                // save and restore confine the clip to drawing the border.
                canvas.save();
                canvas.clipPath(path);
                canvas.drawPath(path, border);
                canvas.restore();
            }
            return result;
        } catch (Exception e) {
            SdkLogger.error("failed to style image " + e.getMessage());
        }
        // On failure, the original bitmap comes back unstyled.
        return bitmap;
    }

    /**
     * Makes view the shadow of the content styled by style: same place, grown by the blur and
     * distance, with the shadow drawn as its background. Does nothing without a shadow color.
     */
    public static void applyShadow(View view, RelativeLayout.LayoutParams params, ViewStyle style) {
        Shadow shadow = style != null ? style.getShadow() : null;
        // Only a shadow with a color is drawn; otherwise the view is left as it is.
        if (view == null || shadow == null || shadow.getColor() == null) {
            return;
        }
        // The content's own place and size come first, then the content background is dropped so
        // only the shadow shows.
        applyStyle(view, params, style);
        view.setBackground(null);
        // Grows the view on every side by the blur plus the larger offset. Radius 8 with offsets 4
        // and -6 gives 14, so a view 300 wide becomes 328 and each margin shrinks by 14.
        int padding = shadow.getRadius() + Math.max(Math.abs(shadow.getOffsetX()), Math.abs(shadow.getOffsetY()));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Wrap-content sides are not grown.
        if (layoutParams.width > 0) {
            layoutParams.width += 2 * padding;
        }
        if (layoutParams.height > 0) {
            layoutParams.height += 2 * padding;
        }
        layoutParams.setMargins(layoutParams.leftMargin - padding, layoutParams.topMargin - padding,
                layoutParams.rightMargin - padding, layoutParams.bottomMargin - padding);
        view.setLayoutParams(layoutParams);
        // the blur filter is drawn only in software
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The shadow's corners follow the content's single corner radius from getStrokeWidth;
        // per-corner radii are not used here.
        view.setBackground(new ShadowDrawable(shadow, padding, style.getStrokeWidth()));
    }

    /**
     * A blurred rounded rectangle inset by padding and moved by the shadow's offset.
     */
    public static class ShadowDrawable extends Drawable {
        /**
         * One paint, carrying the shadow color and blur, is reused for every draw.
         */
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Shadow shadow;
        public final int padding;
        public final int cornerRadius;

        public ShadowDrawable(Shadow shadow, int padding, int cornerRadius) {
            this.shadow = shadow;
            this.padding = padding;
            this.cornerRadius = cornerRadius;
            paint.setColor(shadow.getColor());
            // BlurMaskFilter needs a radius above zero, so a radius of 0 blurs by 1.
            paint.setMaskFilter(new BlurMaskFilter(Math.max(1, shadow.getRadius()), BlurMaskFilter.Blur.NORMAL));
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Insetting by the padding gets back the content's rectangle, and the offset then
            // shifts it; the blur spreads into the padding.
            RectF rect = new RectF(getBounds());
            rect.inset(padding, padding);
            rect.offset(shadow.getOffsetX(), shadow.getOffsetY());
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter go to the paint, so they apply on the next draw.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent, because the blurred edges are partly see-through.
            return PixelFormat.TRANSLUCENT;
        }
    }

    //endregion
}
