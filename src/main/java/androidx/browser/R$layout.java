/*
 * Lists the integer identifiers of layout resources used when inflating views, as static fields of
 * an abstract holder class.
 */
package androidx.browser;

public abstract class R$layout
{
    /**
     * These two are left blank and filled by the static block, so readers fetch the value from
     * this class at run time.
     */
    public static final int browser_actions_context_menu_page;
    public static final int browser_actions_context_menu_row;
    public static final int custom_dialog = 2131427361;
    public static final int notification_action = 2131427429;
    public static final int notification_action_tombstone = 2131427430;
    public static final int notification_template_custom_big = 2131427437;
    public static final int notification_template_icon_group = 2131427438;
    public static final int notification_template_part_chronometer = 2131427442;
    public static final int notification_template_part_time = 2131427443;
    
    static {
        browser_actions_context_menu_page = 2131427359;
        browser_actions_context_menu_row = 2131427360;
    }
}
