/*
 * Defines the fixed set of style properties, pairing each with the exact text name used for it and
 * a default value. Defaults are held as plain Objects and mix types: mostly Strings, with some
 * boxed numbers, one Boolean, and many nulls.
 */
package abbi.io.abbisdk;

public enum ViewStyleKey {
    /**
     * A null default means the enum supplies no fallback value, so code reading defaultValue must
     * handle null.
     */
    POSITION("position", null),
    SHOULD_SHOW_BACK_COVER("showBackCover", "true"),
    H_ALIGN("hAlign", null), //controls horizontal position
    V_ALIGN("vAlign", null), //controls vertical position
    H_ALIGN_ANCHOR("hAlignAnchor", null),
    V_ALIGN_ANCHOR("vAlignAnchor", null),
    H_ALIGN_OFFSET("hAlignOffset", null),
    V_ALIGN_OFFSET("vAlignOffset", null),
    TOP("top", "0"),
    BOTTOM("bottom", "0"),
    LEFT("left", "0"),
    RIGHT("right", "0"),
    MAIN_COLOR("main_color", null),
    COLOR("color", null),
    BACKGROUND_COLOR("background-color", null),
    BACKCOVER_COLOR("backcover_color", null),
    PLACEHOLDER_COLOR("placeholder-color", null),
    BACKCOVER_OPACITY("backcover_opacity", null),
    BORDER_COLOR("border-color", null),
    BORDER_WIDTH("border-width", "0"),
    BORDER_RADIUS("border-radius", "0"),
    /**
     * This default is a Double, not a String like most others, so casting defaultValue to String
     * would fail here.
     */
    BORDER_OPACITY("border-opacity", 1.0),
    CORNER_RADIUS("corner-radius", null),
    /**
     * Boxed Boolean default, unlike the string "true" defaults above.
     */
    BORDER("border", true),
    /**
     * X and Y defaults carry a "px" unit, while WIDTH and HEIGHT default to a bare "0".
     */
    X("x", "0px"),
    Y("y", "0px"),
    WIDTH("width", "0"),
    HEIGHT("height", "0"),
    OPACITY("opacity", null),
    TEXT_TRANSFORM("text-transform", "uppercase"),
    HIDE_CLOSE_BTN("hideCloseBtn", "true"),
    FONT_SIZE("font-size", "12px"),
    /**
     * An empty string default is distinct from the null defaults elsewhere.
     */
    FONT_FAMILY("font-family", ""),
    FONT_WEIGHT("font-weight", "none"),
    FONT_FAMILY_WEIGHT("font-family-weight", "regular"),
    FONT_STYLE("font-style", "none"),
    TEXT_DECORATION("text-decoration", "none"),
    TEXT_ALIGNMENT("text-alignment", "center"),
    CONTENT_MODE("content_mode", "scale_to_fill"),
    GRAVITY("gravity", ""),
    OFFSET_X("offset_x", null),
    OFFSET_Y("offset_y", null),
    ASPECT_RATIO("aspectRatio", 1.0),
    ACCESSIBILITY_LABEL("accessibilityLabel", null),
    ACCESSIBILITY_HINT("accessibilityHint", null),
    TEXT_PADDING("text-padding", 0),
    STRIKE_THROUGH("strike_through", null),
    GRADIENT("gradient", null),
    SHADOW("shadow", null),
    TEXT_GRADIENT("text-gradient", null),
    TEXT_SHADOW("text-shadow", null),
    BORDER_GRADIENT("border-gradient", null);

    /**
     * Names mix camelCase, kebab-case and snake_case, so a name must be matched exactly as written
     * here.
     */
    public final String key;
    public final Object defaultValue;


    ViewStyleKey(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
