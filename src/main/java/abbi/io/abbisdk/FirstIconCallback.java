/*
 * Image-load callback that puts the loaded bitmap into the image view it was built with; the
 * preview bar uses it for the language menu icon.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class FirstIconCallback extends ImageViewTarget {
    public FirstIconCallback(PromotionPreviewBar promotionPreviewBar, ImageView v) {
        super(v);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // getTarget can return null, and then the bitmap is dropped.
        ImageView image = (ImageView) getTarget();
        if (image != null) {
            image.setImageBitmap(bitmap);
        }
    }

}
