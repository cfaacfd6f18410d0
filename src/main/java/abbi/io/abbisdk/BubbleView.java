/*
 * Builds a round white bubble that holds one centered icon, and on setState picks an icon asset
 * for the state and loads it into that icon. The oval GradientDrawable is applied to the icon, not
 * to the bubble, and this happens each time setState runs. BubbleImageCallback receives the loaded
 * bitmap and sets it on the icon.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

public class BubbleView extends RelativeLayout {

    public ImageView icon;
    public GradientDrawable background;

    /**
     * Holds the last value given to setState. Only 2 and 3 pick an icon; any other value loads no
     * new image.
     */
    public int state;

    public BubbleView(Context context, int size, int padding) {
        super(context);
        // Margins are the padding argument converted from dp, on the left and right only.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ViewUtils.dpToPx(padding);
        params.rightMargin = ViewUtils.dpToPx(padding);
        setLayoutParams(params);
        int iconSize = ViewUtils.dpToPx(size);

        background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);

        background.setSize(iconSize, iconSize);

        background.setColor(Color.WHITE);
        icon = new ImageView(context);
        RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        icon.setCropToPadding(true);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The icon is inset 10 dp on each side. CENTER_INSIDE with crop-to-padding scales a large
        // bitmap down to fit the space left inside that padding.
        int bulletImagePadding = ViewUtils.dpToPx(10);
        icon.setPadding(bulletImagePadding, bulletImagePadding, bulletImagePadding, bulletImagePadding);
        icon.setLayoutParams(iparams);

        // ViewCompat.setElevation takes pixels, so this is 12 px, not 12 dp.
        ViewCompat.setElevation(icon, 12);
        addView(icon);
    }

    public boolean isSecondary() {
        return state == 2;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        String path = null;
        switch (state) {
            case 2:
                path = IconPaths.navigateIconPath;
                break;
            case 3:
                path = IconPaths.captureIconPath;
                break;
        }

        // The background is reapplied for every state, even when no icon path is found.
        ViewUtils.applyBackground(icon, background);
        if (path != null) {
            BubbleImageCallback target = new BubbleImageCallback(this, icon);
            AssetImageCache.getInstance().loadImage(path, target);
        } else {
            // For any state other than 2 or 3, only an error is logged and the icon keeps its
            // current image.
            SdkLogger.error("Failed to load secondary bubble image");
        }
    }
}
