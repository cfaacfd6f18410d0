/*
 * Builds a ViewStyle from a style JSON object. Each ViewStyleKey entry is read, with that key's
 * default when it is absent, and passed to a ViewStyle setter. Keys and setters are paired exactly
 * as written: for example, H_ALIGN's value goes to setLabel and OPACITY's to setAspectRatio.
 * Nested shape, divider and icon objects become config objects only when present. toScaleType
 * turns the content-mode string into an ImageView.ScaleType.
 */
package abbi.io.abbisdk;

import android.text.TextUtils;
import android.widget.ImageView;

import org.json.JSONObject;

public abstract class ViewStyleParser {
    /**
     * All reads share one try block. The first exception, including one from a null styleJson or
     * from a default whose cast fails, stops the parse and is logged. The setters after it are
     * never called, but the partly filled ViewStyle is still returned.
     */
    public static ViewStyle parseStyle(JSONObject styleJson) {

        ViewStyle viewStyle = new ViewStyle();
        JSONObject obj = styleJson;
        try {
            // Each defaultValue is cast to the type its reader expects, so every key's default
            // must be of that type.
            viewStyle.setEnabled(obj.optString(ViewStyleKey.SHOULD_SHOW_BACK_COVER.key, (String) ViewStyleKey.SHOULD_SHOW_BACK_COVER.defaultValue));
            viewStyle.setHidden(Boolean.valueOf(obj.optString(ViewStyleKey.HIDE_CLOSE_BTN.key, (String) ViewStyleKey.HIDE_CLOSE_BTN.defaultValue)));
            viewStyle.setLabel(obj.optString(ViewStyleKey.H_ALIGN.key, (String) ViewStyleKey.H_ALIGN.defaultValue));
            viewStyle.setImageSource(obj.optString(ViewStyleKey.V_ALIGN.key, (String) ViewStyleKey.V_ALIGN.defaultValue));
            viewStyle.setSubtitle(obj.optString(ViewStyleKey.H_ALIGN_ANCHOR.key, (String) ViewStyleKey.H_ALIGN_ANCHOR.defaultValue));
            viewStyle.setText(obj.optString(ViewStyleKey.V_ALIGN_ANCHOR.key, (String) ViewStyleKey.V_ALIGN_ANCHOR.defaultValue));
            viewStyle.setHint(obj.optString(ViewStyleKey.H_ALIGN_OFFSET.key, (String) ViewStyleKey.H_ALIGN_OFFSET.defaultValue));
            viewStyle.setContentDescription(obj.optString(ViewStyleKey.V_ALIGN_OFFSET.key, (String) ViewStyleKey.V_ALIGN_OFFSET.defaultValue));
            viewStyle.setTop(obj.optString(ViewStyleKey.TOP.key, (String) ViewStyleKey.TOP.defaultValue));
            viewStyle.setBottom(obj.optString(ViewStyleKey.BOTTOM.key, (String) ViewStyleKey.BOTTOM.defaultValue));
            viewStyle.setLeft(obj.optString(ViewStyleKey.LEFT.key, (String) ViewStyleKey.LEFT.defaultValue));
            viewStyle.setRight(obj.optString(ViewStyleKey.RIGHT.key, (String) ViewStyleKey.RIGHT.defaultValue));
            // OPACITY has no default here; when the key is absent, the setter is not called and
            // ViewStyle keeps its own value.
            if (obj.has(ViewStyleKey.OPACITY.key)) {
                viewStyle.setAspectRatio(Double.valueOf(obj.optDouble(ViewStyleKey.OPACITY.key)));
            }
            viewStyle.setOffsetX(obj.optString(ViewStyleKey.X.key, (String) ViewStyleKey.X.defaultValue));
            viewStyle.setOffsetY(obj.optString(ViewStyleKey.Y.key, (String) ViewStyleKey.Y.defaultValue));

            viewStyle.setAlpha(obj.optDouble(ViewStyleKey.ASPECT_RATIO.key, (double) ViewStyleKey.ASPECT_RATIO.defaultValue));
            viewStyle.setWidth(obj.optString(ViewStyleKey.WIDTH.key, (String) ViewStyleKey.WIDTH.defaultValue));
            viewStyle.setHeight(obj.optString(ViewStyleKey.HEIGHT.key, (String) ViewStyleKey.HEIGHT.defaultValue));
            // An absent or empty COLOR falls through to MAIN_COLOR. MAIN_COLOR's own fallback is
            // COLOR's empty value, so when both are missing the description is empty.
            String description = obj.optString(ViewStyleKey.COLOR.key, obj.optString(ViewStyleKey.COLOR.key));
            if (description == null || "".equals(description)) {
                description = obj.optString(ViewStyleKey.MAIN_COLOR.key, obj.optString(ViewStyleKey.COLOR.key));
            }
            viewStyle.setDescription(description);
            viewStyle.setFillColor(obj.optString(ViewStyleKey.BACKGROUND_COLOR.key, (String) ViewStyleKey.BACKGROUND_COLOR.defaultValue));
            // setFontWeight takes two values: the BORDER_COLOR string and the BORDER_OPACITY
            // number.
            viewStyle.setFontWeight(obj.optString(ViewStyleKey.BORDER_COLOR.key, (String) ViewStyleKey.BORDER_COLOR.defaultValue), obj.optDouble(ViewStyleKey.BORDER_OPACITY.key, (double) ViewStyleKey.BORDER_OPACITY.defaultValue));
            viewStyle.setRadius(obj.optString(ViewStyleKey.BORDER_WIDTH.key, (String) ViewStyleKey.BORDER_WIDTH.defaultValue));
            viewStyle.setStrokeWidth(obj.optString(ViewStyleKey.BORDER_RADIUS.key, (String) ViewStyleKey.BORDER_RADIUS.defaultValue));
            // optJSONObject gives null when the key is missing or does not hold an object, and
            // that null is passed on; the gradient and shadow setters below behave the same way.
            viewStyle.setCornerRadii(obj.optJSONObject(ViewStyleKey.CORNER_RADIUS.key));
            viewStyle.setClipEnabled(obj.optBoolean(ViewStyleKey.BORDER.key, (boolean) ViewStyleKey.BORDER.defaultValue));
            String fontSize = null;
            // The literal "font_size" key wins; when it is empty or absent, FONT_SIZE is read
            // instead, with its default.
            if (obj.optString(("font_size")) != null) {
                fontSize = obj.optString("font_size");
            }

            if (fontSize == null || "".equals(fontSize)) {
                fontSize = obj.optString(ViewStyleKey.FONT_SIZE.key, (String) ViewStyleKey.FONT_SIZE.defaultValue);
            }

            // If setFontSize throws on the value, size "13" is set instead, so a bad size does not
            // end the parse.
            try {
                viewStyle.setFontSize(fontSize,true);
            }
            catch (Exception e){
                viewStyle.setFontSize("13",true);
            }

            viewStyle.setShadowColor(obj.optString(ViewStyleKey.FONT_FAMILY.key, (String) ViewStyleKey.FONT_FAMILY.defaultValue));
            viewStyle.setBorderStyle(obj.optString(ViewStyleKey.FONT_WEIGHT.key, (String) ViewStyleKey.FONT_WEIGHT.defaultValue));
            viewStyle.setBackgroundColor(obj.optString(ViewStyleKey.FONT_FAMILY_WEIGHT.key, (String) ViewStyleKey.FONT_FAMILY_WEIGHT.defaultValue));
            viewStyle.setBorderColor(obj.optString(ViewStyleKey.FONT_STYLE.key, (String) ViewStyleKey.FONT_STYLE.defaultValue));
            viewStyle.setImagePath(obj.optString(ViewStyleKey.TEXT_DECORATION.key, (String) ViewStyleKey.TEXT_DECORATION.defaultValue));
            viewStyle.setGravity(obj.optString(ViewStyleKey.TEXT_ALIGNMENT.key, (String) ViewStyleKey.TEXT_ALIGNMENT.defaultValue));
            viewStyle.setScaleType(toScaleType(obj.optString(ViewStyleKey.CONTENT_MODE.key, (String) ViewStyleKey.CONTENT_MODE.defaultValue)));
            viewStyle.setTextColor(obj.optString(ViewStyleKey.BACKCOVER_COLOR.key, (String) ViewStyleKey.BACKCOVER_COLOR.defaultValue));
            viewStyle.setFontFamily(obj.optString(ViewStyleKey.BACKCOVER_OPACITY.key, (String) ViewStyleKey.BACKCOVER_OPACITY.defaultValue));
            viewStyle.setTag(obj.optString(ViewStyleKey.GRAVITY.key, (String) ViewStyleKey.GRAVITY.defaultValue));
            // isNull is true for a missing key and for a JSON null, so both give null; any other
            // value is passed on with its raw JSON type.
            viewStyle.setMaxWidth(obj.isNull(ViewStyleKey.OFFSET_X.key) ? null : obj.opt(ViewStyleKey.OFFSET_X.key));
            viewStyle.setMaxHeight(obj.isNull(ViewStyleKey.OFFSET_Y.key) ? null : obj.opt(ViewStyleKey.OFFSET_Y.key));
            viewStyle.setImageUrl(obj.optString(ViewStyleKey.ACCESSIBILITY_LABEL.key, (String) ViewStyleKey.ACCESSIBILITY_LABEL.defaultValue));
            viewStyle.setPlaceholder(obj.optString(ViewStyleKey.ACCESSIBILITY_HINT.key, (String) ViewStyleKey.ACCESSIBILITY_HINT.defaultValue));
            // shape, divider and icon become ColorSettings, ShowColorConfig and SideImageConfig
            // respectively, and each is set only when present.
            if (obj.optJSONObject("shape") != null) {
                viewStyle.setLayer(new ColorSettings(obj.optJSONObject("shape")));
            }
            if (obj.optJSONObject("divider") != null) {
                viewStyle.setBorder(new ShowColorConfig(obj.optJSONObject("divider")));
            }

            if (obj.optJSONObject("icon") != null) {
                viewStyle.setAnimation(new SideImageConfig(obj.optJSONObject("icon")));
            }
            // optInt accepts numbers and numeric strings; anything else gives the TEXT_PADDING
            // default.
            viewStyle.setRotation(obj.optInt(ViewStyleKey.TEXT_PADDING.key, (int) ViewStyleKey.TEXT_PADDING.defaultValue));
            viewStyle.setAction(obj.optString(ViewStyleKey.PLACEHOLDER_COLOR.key, (String) ViewStyleKey.PLACEHOLDER_COLOR.defaultValue));
            // With no default given, a missing STRIKE_THROUGH reads as false.
            viewStyle.setClickable(obj.optBoolean(ViewStyleKey.STRIKE_THROUGH.key));
            viewStyle.setGradient(obj.optJSONObject(ViewStyleKey.GRADIENT.key));
            viewStyle.setShadow(obj.optJSONObject(ViewStyleKey.SHADOW.key));
            viewStyle.setBorderGradient(obj.optJSONObject(ViewStyleKey.TEXT_GRADIENT.key));
            viewStyle.setTextShadow(obj.optJSONObject(ViewStyleKey.TEXT_SHADOW.key));
            viewStyle.setBackgroundGradient(obj.optJSONObject(ViewStyleKey.BORDER_GRADIENT.key));

        } catch (Exception ex) {
            SdkLogger.error("Could not parse view style : " + ex.getLocalizedMessage());
        }
        return viewStyle;
    }

    /**
     * Maps a content-mode string to an ImageView.ScaleType. Empty, null or unknown values all give
     * FIT_XY. For example, "scale_aspect_fill" gives CENTER_CROP.
     */
    public static ImageView.ScaleType toScaleType(String value) {
        if (TextUtils.isEmpty(value)) {
            return ImageView.ScaleType.FIT_XY;
        } else {
            // 65535 matches none of the cases 0 to 3, so a string that matches no case reaches the
            // default branch.
            char c = 65535;
            // This switch only picks an index, and the second one maps it to a scale type; for
            // example, "center" gives 3 and then CENTER.
            switch (value) {
                case "scale_aspect_fit":
                    c = 0;
                    break;
                case "scale_aspect_fill":
                    c = 1;
                    break;
                case "scale_to_fill":
                    c = 2;
                    break;
                case "center":
                    c = 3;
            }

            switch (c) {
                case 0:
                    return ImageView.ScaleType.CENTER_INSIDE;
                case 1:
                    return ImageView.ScaleType.CENTER_CROP;
                case 2:
                    return ImageView.ScaleType.FIT_XY;
                case 3:
                    return ImageView.ScaleType.CENTER;
                default:
                    return ImageView.ScaleType.FIT_XY;
            }
        }
    }
}
