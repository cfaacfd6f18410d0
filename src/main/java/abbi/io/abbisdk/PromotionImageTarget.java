/*
 * Image-load callback that puts a loaded bitmap into its ImageView, and skips it when getTarget
 * returns null.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class PromotionImageTarget extends ImageViewTarget {

    public PromotionImageTarget(PromotionListAdapter adapter,ImageView imageView) {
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
