/*
 * Opens the preview bar's popup menu when its icon button is tapped. Each tap dismisses any popup
 * still stored on the bar and builds a new one on the tapped view. The new popup is stored back on
 * the bar so PopupMenuItemListener and the bar's dismissMenus can reach it. Items 0 and 1 take
 * their icons from the bar's two icon views as they stand at click time.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import java.lang.reflect.Method;

public class MenuClickListener implements View.OnClickListener{
    public final PromotionPreviewBar owner;
    public MenuClickListener(PromotionPreviewBar promotionPreviewBar) {
        owner = promotionPreviewBar;
    }

    @Override
    public void onClick(View v) {
        try {
            // Only one popup is kept per bar, so an older one is closed before the field is
            // overwritten.
            if (PromotionPreviewBar.getMenu(owner) != null) {
                PromotionPreviewBar.getMenu(owner).dismiss();
            }
            Context c = owner.getContext();
            Resources.Theme theme = c.getResources().newTheme();
            // A fresh theme with an AppCompat style gives the AppCompat PopupMenu a theme to style
            // itself from, whatever theme the host context carries.
            theme.applyStyle(R.style.Theme_AppCompat_Light, false);
            PromotionPreviewBar.setMenu(owner, new PopupMenu(new ContextThemeWrapper(c, theme), v)); //v = view u use to call popup
            // Item ids 0 and 1 are the ids PopupMenuItemListener switches on, so the two classes
            // must change together.
            PromotionPreviewBar.getMenu(owner).getMenu().add(0, 0, 0, "Preview Another Campaign").setIcon(PromotionPreviewBar.getSecondIcon(owner).getDrawable());
            PromotionPreviewBar.getMenu(owner).getMenu().add(0, 1, 0, "Change Campaign Language").setIcon(PromotionPreviewBar.getFirstIcon(owner).getDrawable());


            PromotionPreviewBar.getMenu(owner).setOnMenuItemClickListener(new PopupMenuItemListener(this));
            // Icons need to be explicitly set as visible
            if (PromotionPreviewBar.getMenu(owner).getMenu() instanceof MenuBuilder) {
                try {
                    // MenuBuilder hides item icons by default, and the method that shows them is
                    // reached through reflection. If that fails, the error is logged and the menu
                    // still opens, without icons.
                    Method m = PromotionPreviewBar.getMenu(owner).getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(PromotionPreviewBar.getMenu(owner).getMenu(), true);

                } catch (Exception e) {
                    SdkLogger.error(e.getMessage());
                }
            }

            PromotionPreviewBar.getMenu(owner).show();

        } catch (Exception e) {
            // Any other failure, such as a missing icon view, is logged and no popup is shown.
            SdkLogger.error("failed to config menu " + e.getMessage());
        }
    }
}
