/*
 * Builds image views and buttons whose icon comes from AssetImageCache. Each view is returned at
 * once and filled later through an IconTarget when the bitmap is delivered, so a caller can add
 * the view to a layout before its image exists.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Image views and buttons showing an SDK icon that is loaded from its asset URL.
 */
public abstract class ImageViewFactory {

    /**
     * An image view with the given padding on every side, the given layout params (none when
     * null) and the icon loaded into it once it arrives.
     */
    public static ImageView createImageView(int padding, String iconPath, ViewGroup.LayoutParams params, Context context) {
        ImageView imageView = new ImageView(context);
        // The same padding on all four sides.
        imageView.setPadding(padding, padding, padding, padding);
        if (params != null) {
            imageView.setLayoutParams(params);
        }
        // The view is returned before the bitmap arrives, so it shows no image until IconTarget
        // sets it.
        AssetImageCache.getInstance().loadImage(iconPath, new IconTarget(imageView));
        return imageView;
    }

    /**
     * An image button on the given background color showing the icon once it arrives.
     */
    public static ImageButton createButton(int backgroundColor, String iconPath, Context context) {
        // Unlike createImageView, no padding or layout params are set here; the caller's container
        // decides.
        ImageButton button = new ImageButton(context);
        button.setBackgroundColor(backgroundColor);
        AssetImageCache.getInstance().loadImage(iconPath, new IconTarget(button));
        return button;
    }

    /**
     * Sets the loaded bitmap on the image view it wraps.
     */
    public static class IconTarget extends ImageViewTarget {
        public IconTarget(ImageView imageView) {
            super(imageView);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            // getTarget may give null, for example once the target no longer holds the view, and
            // the check below skips the update then.
            ImageView imageView = (ImageView) getTarget();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
