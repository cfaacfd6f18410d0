/*
 * Holds integer resource identifiers for dimension values so code can refer to each dimension by
 * field name; the abstract class is never instantiated and only exposes static fields.
 */
package androidx.browser;

public abstract class R$dimen
{
    /**
     * These two fields have no initializer here and are set in the static block below, so they are
     * not compile-time constants and other classes read them at run time instead of copying the
     * number into their own bytecode.
     */
    public static final int browser_actions_context_menu_max_width;
    public static final int browser_actions_context_menu_min_padding;
    public static final int compat_button_inset_horizontal_material = 2131099737;
    public static final int compat_button_inset_vertical_material = 2131099738;
    public static final int compat_button_padding_horizontal_material = 2131099739;
    public static final int compat_button_padding_vertical_material = 2131099740;
    public static final int compat_control_corner_material = 2131099741;
    public static final int compat_notification_large_icon_max_height = 2131099742;
    public static final int compat_notification_large_icon_max_width = 2131099743;
    /**
     * The notification entries run through consecutive values, from 2131100040 for the first to
     * 2131100054 for the last, in the same order as their names.
     */
    public static final int notification_action_icon_size = 2131100040;
    public static final int notification_action_text_size = 2131100041;
    public static final int notification_big_circle_margin = 2131100042;
    public static final int notification_content_margin_start = 2131100043;
    public static final int notification_large_icon_height = 2131100044;
    public static final int notification_large_icon_width = 2131100045;
    public static final int notification_main_column_padding_top = 2131100046;
    public static final int notification_media_narrow_margin = 2131100047;
    public static final int notification_right_icon_size = 2131100048;
    public static final int notification_right_side_padding_top = 2131100049;
    public static final int notification_small_icon_background_padding = 2131100050;
    public static final int notification_small_icon_size_as_large = 2131100051;
    public static final int notification_subtext_size = 2131100052;
    public static final int notification_top_pad = 2131100053;
    public static final int notification_top_pad_large_text = 2131100054;
    
    static {
        browser_actions_context_menu_max_width = 2131099731;
        browser_actions_context_menu_min_padding = 2131099732;
    }
}
