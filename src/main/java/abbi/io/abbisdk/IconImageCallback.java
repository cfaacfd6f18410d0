/*
 * Image-load target for the power mode panel's buttons: a loaded bitmap is set on the wrapped
 * ImageView when getTarget still returns it.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class IconImageCallback extends ImageViewTarget {
    public IconImageCallback(PowerModePanel powerModePanel, ImageView imageView) {
        super(imageView);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ImageView imageView = (ImageView) getTarget();
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
