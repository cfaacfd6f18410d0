/*
 * Image cache target that puts the loaded bitmap on the v button it wraps, skipping it when
 * getTarget() returns null.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class VideoButtonImageTarget extends ImageViewTarget {
    public VideoButtonImageTarget(PreciseCaptureView view, ImageView imageView) {
        super(imageView);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ImageView view = (ImageView) getTarget();
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
