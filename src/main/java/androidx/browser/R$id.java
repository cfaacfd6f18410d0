/*
 * Maps view and tag names to the integer identifiers that layouts and code use. Most fields are
 * compile-time constants; the five browser action identifiers are declared blank and assigned when
 * the class is initialized, so any class that reads them looks their values up at run time.
 */
package androidx.browser;

public abstract class R$id
{
    public static final int accessibility_action_clickable_span = 2131230764;
    /**
     * The 32 custom action slots, numbered 0 to 31, are ordered by their names as text rather than
     * by number, and their values follow that order: _1 is 2131230766, then _10 to _19 take
     * 2131230767 to 2131230776, and _2 only comes next at 2131230777.
     */
    public static final int accessibility_custom_action_0 = 2131230765;
    public static final int accessibility_custom_action_1 = 2131230766;
    public static final int accessibility_custom_action_10 = 2131230767;
    public static final int accessibility_custom_action_11 = 2131230768;
    public static final int accessibility_custom_action_12 = 2131230769;
    public static final int accessibility_custom_action_13 = 2131230770;
    public static final int accessibility_custom_action_14 = 2131230771;
    public static final int accessibility_custom_action_15 = 2131230772;
    public static final int accessibility_custom_action_16 = 2131230773;
    public static final int accessibility_custom_action_17 = 2131230774;
    public static final int accessibility_custom_action_18 = 2131230775;
    public static final int accessibility_custom_action_19 = 2131230776;
    public static final int accessibility_custom_action_2 = 2131230777;
    public static final int accessibility_custom_action_20 = 2131230778;
    public static final int accessibility_custom_action_21 = 2131230779;
    public static final int accessibility_custom_action_22 = 2131230780;
    public static final int accessibility_custom_action_23 = 2131230781;
    public static final int accessibility_custom_action_24 = 2131230782;
    public static final int accessibility_custom_action_25 = 2131230783;
    public static final int accessibility_custom_action_26 = 2131230784;
    public static final int accessibility_custom_action_27 = 2131230785;
    public static final int accessibility_custom_action_28 = 2131230786;
    public static final int accessibility_custom_action_29 = 2131230787;
    public static final int accessibility_custom_action_3 = 2131230788;
    public static final int accessibility_custom_action_30 = 2131230789;
    public static final int accessibility_custom_action_31 = 2131230790;
    public static final int accessibility_custom_action_4 = 2131230791;
    public static final int accessibility_custom_action_5 = 2131230792;
    public static final int accessibility_custom_action_6 = 2131230793;
    public static final int accessibility_custom_action_7 = 2131230794;
    public static final int accessibility_custom_action_8 = 2131230795;
    public static final int accessibility_custom_action_9 = 2131230796;
    /**
     * action_container is 2131230808 and action_divider is 2131230810, so the values are not all
     * adjacent and code must not compute one identifier from another by adding an offset.
     */
    public static final int action_container = 2131230808;
    public static final int action_divider = 2131230810;
    public static final int action_image = 2131230811;
    public static final int action_text = 2131230820;
    public static final int actions = 2131230821;
    public static final int async = 2131230838;
    public static final int blocking = 2131230848;
    /**
     * Declared without a value; the Java rule that a blank static final field be assigned exactly
     * once is met by the static block at the end of the class.
     */
    public static final int browser_actions_header_text;
    public static final int browser_actions_menu_item_icon;
    public static final int browser_actions_menu_item_text;
    public static final int browser_actions_menu_items;
    public static final int browser_actions_menu_view;
    public static final int chronometer = 2131230881;
    public static final int dialog_button = 2131230919;
    public static final int forever = 2131230963;
    public static final int icon = 2131230984;
    public static final int icon_group = 2131230986;
    public static final int info = 2131230994;
    public static final int italic = 2131230997;
    /**
     * line1 and line3 have adjacent values 2131231008 and 2131231009 despite the gap in their
     * names, another case where a value cannot be inferred from a name.
     */
    public static final int line1 = 2131231008;
    public static final int line3 = 2131231009;
    public static final int normal = 2131231095;
    public static final int notification_background = 2131231097;
    public static final int notification_main_column = 2131231098;
    public static final int notification_main_column_container = 2131231099;
    public static final int right_icon = 2131231130;
    public static final int right_side = 2131231131;
    public static final int tag_accessibility_actions = 2131231209;
    public static final int tag_accessibility_clickable_spans = 2131231210;
    public static final int tag_accessibility_heading = 2131231211;
    public static final int tag_accessibility_pane_title = 2131231212;
    public static final int tag_screen_reader_focusable = 2131231216;
    public static final int tag_transition_group = 2131231218;
    public static final int tag_unhandled_key_event_manager = 2131231219;
    public static final int tag_unhandled_key_listeners = 2131231220;
    public static final int text = 2131231226;
    public static final int text2 = 2131231227;
    public static final int time = 2131231243;
    public static final int title = 2131231244;
    
    static {
        // Runs once, when the class is first initialized, giving the five browser action
        // identifiers the consecutive values 2131230857 through 2131230861, which fall between
        // blocking at 2131230848 and chronometer at 2131230881.
        browser_actions_header_text = 2131230857;
        browser_actions_menu_item_icon = 2131230858;
        browser_actions_menu_item_text = 2131230859;
        browser_actions_menu_items = 2131230860;
        browser_actions_menu_view = 2131230861;
    }
}
