/*
 * Sends the preview bar's popup menu choices to the bar's PreviewActions listener. It reaches the
 * bar through the owning MenuClickListener.
 */
package abbi.io.abbisdk;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener{
    public final MenuClickListener owner;
    public PopupMenuItemListener(MenuClickListener menuClickListener) {
        this.owner = menuClickListener;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // With no listener the click is still consumed, but the menus stay open.
        if (PromotionPreviewBar.getListener(owner.owner) != null) {
            // Menus are closed before the action runs, so the action starts with the bar hidden.
            owner.owner.dismissMenus();
            switch (item.getItemId()) {
                case 0:
                    PromotionPreviewBar.getListener(owner.owner).onPreviewAnother();
                    break;
                case 1:
                    PromotionPreviewBar.getListener(owner.owner).onChangeLanguage();
                    break;
                default:
            }
        }
        // Returns true in every case, which marks the click as handled.
        return true;
    }


}
