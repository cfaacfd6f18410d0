/*
 * Round status badge: a RelativeLayout holding one centred ImageView whose background is an oval
 * GradientDrawable. setState picks the oval's colour and the icon for the given state, then loads
 * the icon into the ImageView through AssetImageCache.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

public class StatusBubbleView extends RelativeLayout {
    public ImageView icon;
    /**
     * The oval is sized to the diameter but is applied as the icon's background, not the layout's.
     */
    public GradientDrawable bg;
    /**
     * Only the values 2, 3 and 4 change the look.
     */
    public int state;


    public StatusBubbleView(Context context, int diameter, int padding) {
        super(context);
        // The margins expect the bubble to sit in a LinearLayout; padding is given in dp and
        // converted to pixels.
        LinearLayout.LayoutParams parentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parentParam.leftMargin = ViewUtils.dpToPx(padding);
        parentParam.rightMargin = ViewUtils.dpToPx(padding);
        this.setLayoutParams(parentParam);

        int dp = ViewUtils.dpToPx(diameter);
        bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setSize(dp,dp);

        icon = new ImageView(context);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(dp, dp);
        param.addRule(CENTER_IN_PARENT);
        icon.setLayoutParams(param);
        // The elevation lifts the icon and its oval background above sibling views.
        ViewCompat.setElevation(icon, 12f);
        this.addView(icon);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        String iconPath = null;

        switch (state) {
            // States 4 and 3 share the info icon and the extra padding, and differ only in colour.
            case 4: {
                int iconPadding = ViewUtils.dpToPx(7);
                icon.setPadding(ViewUtils.dpToPx(5),iconPadding,iconPadding,iconPadding);
                bg.setColor(Color.parseColor(SdkConstants.accentColor));
                iconPath = IconPaths.infoIconPath;
                break;
            }
            case 3: {
                int iconPadding = ViewUtils.dpToPx(7);
                icon.setPadding(ViewUtils.dpToPx(5),iconPadding,iconPadding,iconPadding);
                bg.setColor(Color.parseColor(SdkConstants.successColor));
                iconPath = IconPaths.infoIconPath;
                break;
            }
            case 2: {
                bg.setColor(Color.parseColor(SdkConstants.errorColor));
                iconPath = IconPaths.cancelWhiteIconPath;
                break;
            }
        }
        // The background is applied again even for unknown states, and it keeps its previous
        // colour.
        ViewUtils.applyBackground(icon, bg);

        if (iconPath != null) {
            BubbleIconTarget target = new BubbleIconTarget(StatusBubbleView.this, icon);
            AssetImageCache.getInstance().loadImage(iconPath, target);
        } else {
            // Any state other than 2, 3 or 4 leaves iconPath null, so no icon is loaded.
            SdkLogger.error("Failed to load secondary bubble image");
        }
    }
}
