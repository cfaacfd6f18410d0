/*
 * Holds shared SDK values: a version string, pixel spacings converted from dp, a default count,
 * color strings for Color.parseColor, a packed scrim color and a dialog theme. Most are plain
 * public statics, so the colors and sizes are read from these fields at each use.
 */
package abbi.io.abbisdk;

import android.graphics.Color;

public abstract class SdkConstants {

    // MARK: - Versions

    public static String sdkVersion = "1.4.1";

    // MARK: - Dimensions
    public static int spacingSmall = ViewUtils.dpToPx(4);
    /**
     * The dp-to-pixel conversions run once, when the class is first used, and the fields then hold
     * pixel counts.
     */
    public static int spacingMedium = ViewUtils.dpToPx(8);
    public static int spacingLarge = ViewUtils.dpToPx(16);
    public static int defaultCount = 15;

    // MARK: - Colors
    public static String primaryColor = "#338FFC";
    public static String warningColor = "#d64518";
    public static String textColor = "#222222";
    public static String borderColor = "#c0c6d5";
    public static String hintColor = "#888888";
    public static String errorColor = "#EF5350";
    /**
     * Alpha 200 of 255 gives black at about 78% opacity; unlike the string colors, this value is
     * already packed as an int.
     */
    public static final int scrimColor = Color.argb(200, 0, 0, 0);
    public static String successColor = "#FF00B768";
    public static String accentColor = "#be6e96";
    public static String pinkColor = "#FFFF76A7";
    public static String dividerColor = "#E5E5E5";
    public static String linkColor = "#FF0062D8";
    public static String selectedColor = "#FF0084FF";
    public static String disabledColor = "#cccccc";
    public static String highlightColor = "#FF0078FF";
    /**
     * Six digits, "#RRGGBB", so that callers can insert an alpha pair after the "#"; the blue of
     * highlightColor.
     */
    public static String infoColor = "#0078FF";
    /**
     * Eight-digit strings are read by Color.parseColor as #AARRGGBB: here alpha 0x82 is 130 of
     * 255, about 51% opacity, over the gray 0x333333.
     */
    public static String shadowColor = "#82333333";
    public static String darkTextColor = "#FF333333";
    public static String overlayColor = "#4D000000";
    public static String lightOverlayColor = "#f0ffffff";
    public static String badgeColor = "#ff0960";
    public static String iconColor = "#FF3B3B3B";
    public static String mutedColor = "#FF939393";
    public static String tagColor = "#FF7BB0";
    public static String noticeColor = "#FFEF00";
    public static String okColor = "#FF1CD986";
    public static String deepBlueColor = "#0006ee";
    public static String wineColor = "#FF6B0B3E";
    public static String whiteColor = "#FFFFFF";
    public static String yellowColor = "#FFE235";
    public static String charcoalColor = "#313131";
    public static String buttonColor = "#FF0058CB";

    // MARK: - Themes
    public static final int alertDialogTheme = R.style.Theme_AppCompat_Light_Dialog_Alert;
}
