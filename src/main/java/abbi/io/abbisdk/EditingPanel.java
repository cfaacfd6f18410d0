/*
 * Editing-mode preview panel built on PreviewSurface. The constructor builds a two-item menu,
 * discard and save, whose click handlers call back into the stored EditingCallback, and adds it to
 * the content layout when the superclass has created one. It also supplies the round
 * accent-colored icon, view type 1 and the "EDITING" title used by the surface.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview panel shown while editing, offering to discard or save all edits.
 **/
public class EditingPanel extends PreviewSurface  {

    /**
     * Read by the discard and save click handlers; the same object is also passed to the
     * superclass as its preview listener.
     */
    public EditingCallback listener;

    public EditingPanel(Context context, final WMPromotionObject promotion, EditingCallback listener, boolean isTablet) {
        super(context, promotion, listener, isTablet);

        this.listener = listener;

        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem2("DISCARD EDITS", IconPaths.discardEditsIconPath, new DiscardEditsListener(this)));
        menuItems.add(new MenuItem2("SAVE ALL EDITS", IconPaths.saveEditsIconPath, new SaveEditsListener(this)));
        menuLayout = createMenu(context, menuItems);
        // When contentLayout is null, the menu is still built and assigned but never shown.
        if(contentLayout != null) {
            contentLayout.addView(menuLayout);
        }
    }

    @Override
    public void onStepChanged(int previousStep, String stepId) {
    }

    @Override
    public ImageView createIconView(Context context) {
        // render an icon
        ImageView icon = ImageViewFactory.createImageView(ViewUtils.dpToPx(1), IconPaths.editWtIconPath, null, context);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.parseColor(SdkConstants.accentColor));
        ViewUtils.applyBackground(icon, shape);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return icon;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public String getMainTitle() {
        return "EDITING";
    }

}
