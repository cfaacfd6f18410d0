/*
 * Holds integer identifiers for string resources; four of the five are assigned in the static
 * block, so only status_bar_notification_info_overflow is a compile-time constant copied into
 * callers.
 */
package androidx.browser;

public abstract class R$string
{
    public static final int copy_toast_msg;
    public static final int fallback_menu_item_copy_link;
    public static final int fallback_menu_item_open_in_browser;
    public static final int fallback_menu_item_share_link;
    public static final int status_bar_notification_info_overflow = 2131624082;
    
    static {
        copy_toast_msg = 2131623993;
        fallback_menu_item_copy_link = 2131624001;
        fallback_menu_item_open_in_browser = 2131624002;
        fallback_menu_item_share_link = 2131624003;
    }
}
