/*
 * Carries the styling and content properties of one view as public fields with getters and
 * setters, where unset fields keep their declared defaults. Several setters parse raw input:
 * dimensions go through JsonParser.parseDimension, radius and stroke width through
 * ViewUtils.toPixels, and JSON objects become CornerRadii, Gradient or Shadow instances. The
 * constructor reads the screen size once, and setOffsetX and setOffsetY use it as the reference
 * for their dimensions, so offsets depend on whether an app was available when the instance was
 * built.
 */
package abbi.io.abbisdk;

import android.graphics.Point;
import android.widget.ImageView;

import org.json.JSONObject;

public class ViewStyle {

    public String text;

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    public boolean clickable;

    public boolean hasStrikethrough() {
        return clickable;
    }

    public int left = 0;

    public int getLeft() {
        return left;
    }

    public String contentDescription;

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String value) {
        this.contentDescription = value;
    }

    /**
     * Kept as the raw string and not parsed here, unlike the offsets; it starts as "0".
     */
    public String width = "0";

    public String getWidth() {
        return width;
    }

    public void setWidth(String value) {
        this.width = value;
    }

    public Integer maxWidth;

    public Integer getMaxWidth() {
        return maxWidth;
    }

    public int offsetX = 0;

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(String value) {
        // The screen width is the reference passed to parseDimension, and 1 is passed instead when
        // the screen size could not be read at construction.
        offsetX = JsonParser.parseDimension("x", value, screenSize != null ? screenSize.x : 1);
    }

    public int offsetY = 0;

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(String value) {
        // Same as setOffsetX but measured against the screen height.
        offsetY = JsonParser.parseDimension("y", value, screenSize != null ? screenSize.y : 1);
    }

    public Integer maxHeight;
    public Integer getMaxHeight() {
        return maxHeight;
    }

    public Float aspectRatio;
    public Float getAspectRatio() {
        return aspectRatio;
    }

    public String action = null;
    public String getAction() {
        return action;
    }

    public boolean enabled;
    public boolean isEnabled() {
        return enabled;
    }
    public boolean hidden;

    public boolean isVisible() {
        return !hidden;
    }

    public int right = 0;

    public int getRight() {
        return right;
    }

    public SideImageConfig animation = null;

    public SideImageConfig getAnimation() {
        return animation;
    }

    public String imageSource;

    public String getImageSource() {
        return imageSource;
    }

    public String height = "0";

    public String getHeight() {
        return height;
    }

    public String label;

    public String getLabel() {
        return label;
    }

    public String subtitle;

    public String getSubtitle() {
        return subtitle;
    }

    public String hint;

    public String getHint() {
        return hint;
    }

    public String description;

    public String getDescription() {
        return description;
    }

    public String tag;

    public String getTag() {
        return tag;
    }

    /**
     * Null until setCornerRadii gets a non-null object, and a null argument clears it again.
     */
    public CornerRadii cornerRadii = null;

    public CornerRadii getCornerRadii() {
        return cornerRadii;
    }

    /**
     * Holds either a parseDimension result or a plain parsed number, depending on the flag given
     * to setFontSize.
     */
    public double fontSize = 0.0;

    public double getFontSize() {
        return fontSize;
    }

    public String fontFamily = null;

    public String getFontFamily() {
        return fontFamily;
    }

    public String borderColor = null;

    public String getBorderColor() {
        return borderColor;
    }

    public String borderStyle = null;

    public String getBorderStyle() {
        return borderStyle;
    }

    public String backgroundColor = null;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String shadowColor = null;

    public String getShadowColor() {
        return shadowColor;
    }

    public boolean clipEnabled = false;

    public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType value) {
        scaleType = value;
    }

    public String textColor = null;

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public Integer fontWeight = null;

    public Integer getFontWeight() {
        return fontWeight;
    }

    public int radius = 0;

    public int getRadius() {
        return radius;
    }

    /**
     * Holds the value after ViewUtils.toPixels and the int cast, not the raw string.
     */
    public int strokeWidth = 0;

    // the stroke width only counts while clipping is enabled
    public int getStrokeWidth() {
        return clipEnabled ? strokeWidth : 0;
    }

    /**
     * getImageUrl returns "" rather than null until setImageUrl stores another value.
     */
    public String imageUrl = "";

    public String getImageUrl() {
        return imageUrl;
    }

    public int top = 0;

    public int getTop() {
        return top;
    }
    public int bottom = 0;

    public int getBottom() {
        return bottom;
    }

    /**
     * Read by getTPath and written by setImagePath.
     */
    public String tag1 = null;

    public String getTPath() {
        return tag1;
    }

    /**
     * Read by getAction1 and written by setPlaceholder.
     */
    public String action1 = null;

    public String getAction1() {
        return action1;
    }

    public String fillColor = null;

    public Integer getFillColor() {
        return ViewUtils.parseScaledInt(fillColor, aspectRatio != null ? aspectRatio : 1);
    }

    public String gravity = "center";

    public String getGravity() {
        return gravity;
    }

    public ColorSettings layer = null;

    public ColorSettings getLayer() {
        return layer;
    }

    public ShowColorConfig border = null;

    public ShowColorConfig getBorder() {
        return border;
    }

    public Gradient gradient = null;

    public Gradient getGradient() {
        return gradient;
    }

    public Shadow shadow = null;

    public Shadow getShadow() {
        return shadow;
    }

    public Gradient backgroundGradient = null;

    public Gradient getBackgroundGradient() {
        return backgroundGradient;
    }

    /**
     * Read by getBorderGradient and written by setBorderGradient.
     */
    public Gradient border1 = null;

    public Gradient getBorderGradient() {
        return border1;
    }

    public Shadow textShadow = null;

    public Shadow getTextShadow() {
        return textShadow;
    }

    public int rotation;

    public int getRotation() {
        return rotation;
    }

    /**
     * Null unless the constructor could read it; while null, setOffsetX and setOffsetY fall back
     * to a reference of 1.
     */
    public Point screenSize;
    /**
     * Starts at 0.0, and setAlpha stores whatever it is given without checks.
     */
    public double alpha;
    public ViewStyle() {

        try {
            // The screen size is read only when ABBI.getApp() returns an app; any exception is
            // logged and screenSize stays null.
            if(ABBI.getApp() != null){
                screenSize = ViewUtils.getScreenSize();
            }
        } catch (Exception e) {
            SdkLogger.error("failed ro get screenSize " + e.getMessage());
        }
    }

    public double getAlpha() {
        return alpha;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setLayer(ColorSettings layer) {
        this.layer = layer;
    }

    public void setBorder(ShowColorConfig border) {
        this.border = border;
    }

    public void setAnimation(SideImageConfig animation) {
        this.animation = animation;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setEnabled(String enabled) {
        // Boolean.parseBoolean yields true only for "true" in any letter case, so null or any
        // other text gives false.
        this.enabled = Boolean.parseBoolean(enabled);
    }

    public void setLeft(String left) {
        // Unlike the offsets, the four edges always pass 1 as the parseDimension reference,
        // whatever screenSize holds.
        this.left = JsonParser.parseDimension("left", left, 1);
    }

    public void setTop(String top) {
        this.top = JsonParser.parseDimension("top", top, 1);
    }

    public void setBottom(String bottom) {
        this.bottom = JsonParser.parseDimension("bottom", bottom, 1);
    }

    public void setRight(String right) {
        this.right = JsonParser.parseDimension("right", right, 1);
    }

    public void setImageSource(String imageSource) {
        this.imageSource = imageSource;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setMaxWidth(Object maxWidth) {
        // The argument must be null or an Integer; any other type, such as a Long or Double from
        // JSON, throws ClassCastException, which is not caught here.
        this.maxWidth = maxWidth != null ? (Integer)maxWidth : null;
    }

    public void setMaxHeight(Object maxHeight) {
        this.maxHeight = maxHeight != null ? (Integer)maxHeight : null;
    }

    public void setAspectRatio(Double aspectRatio) {
        // Narrowed to float, while null stays null so an absent ratio stays distinguishable.
        this.aspectRatio = aspectRatio != null ? aspectRatio.floatValue() : null;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCornerRadii(JSONObject value) {
        // A null object clears the radii; otherwise a new CornerRadii is built, and its
        // constructor logs its own errors instead of throwing.
        cornerRadii = value != null ? new CornerRadii(value) : null;
    }

    public void setFontSize(String fontSize, boolean isAbbiUnit) {
        // With isAbbiUnit the text goes through parseDimension with reference 1 and the int result
        // is widened to double; otherwise the text must be a plain number, and null or text such
        // as "12sp" makes Double.parseDouble throw.
        this.fontSize = isAbbiUnit?JsonParser.parseDimension("fontSize", fontSize, 1) :  Double.parseDouble(fontSize);
    }


    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderStyle(String borderStyle) {
        this.borderStyle = borderStyle;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setClipEnabled(boolean clipEnabled) {
        this.clipEnabled = clipEnabled;
    }

    public void setFontWeight(String fontWeight, Double fontSize) {
        // fontSize is unboxed, so a null value throws NullPointerException; the stored Integer may
        // be null, because parseScaledInt returns an Integer.
        this.fontWeight = ViewUtils.parseScaledInt(fontWeight, fontSize.floatValue());
    }

    public void setRadius(String radius) {
        // The px suffix is stripped before parsing, so "12px" becomes 12.0, which then goes
        // through toPixels and is cast to int; replace removes every "px" in the string, and null
        // or malformed text throws from here.
        this.radius = (int) ViewUtils.toPixels(Double.parseDouble(radius.endsWith("px") ? radius.replace("px", "") : radius));
    }

    public void setStrokeWidth(String strokeWidth) {
        // Parsed the same way as setRadius, so "2px" and "2" both give toPixels(2.0) cast to int.
        this.strokeWidth = (int) ViewUtils.toPixels(Double.parseDouble(strokeWidth.endsWith("px") ? strokeWidth.replace("px", "") : strokeWidth));
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBackgroundGradient(JSONObject backgroundGradient) {
        // Null clears the gradient; a Gradient built with an empty type keeps null colors, so its
        // getColors returns null.
        this.backgroundGradient = backgroundGradient != null ? new Gradient(backgroundGradient) : null;
    }

    public void setBorderGradient(JSONObject border1) {
        this.border1 = border1 != null ? new Gradient(border1) : null;
    }

    public void setTextShadow(JSONObject textShadow) {
        // Null clears it; an object without show set to true gives a Shadow whose color and
        // opacity are null and whose angle and distance are 0.
        this.textShadow = textShadow != null ? new Shadow(textShadow) : null;
    }

    public void setShadow(JSONObject shadow) {
        this.shadow = shadow != null ? new Shadow(shadow) : null;
    }

    public void setGradient(JSONObject value) {
        this.gradient = value != null ? new Gradient(value) : null;
    }

    public void setImagePath(String t) {
        this.tag1 = t;
    }

    public void setPlaceholder(String action) {
        this.action1 = action;
    }

    public void setGravity(String gravity) {
        // Stored as given with no check, replacing the starting value "center".
        this.gravity = gravity;
    }
}
