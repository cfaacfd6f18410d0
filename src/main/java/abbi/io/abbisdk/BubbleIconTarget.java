/*
 * Image-load target that shows the loaded bitmap in the wrapped ImageView, and does nothing if
 * that view is no longer available.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BubbleIconTarget extends ImageViewTarget {
    public BubbleIconTarget(StatusBubbleView parent, ImageView view) {
        super(view);
    }

    @Override
    public void onBitmapLoaded(Bitmap loadedBitmap) {
        ImageView view = (ImageView) getTarget();
        if (view != null) {
            view.setImageBitmap(loadedBitmap);
        }
    }
}
