/*
 * Adapts an image load result to an ImageView: when a bitmap arrives, it is set on the view that
 * getTarget() returns, if any.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class StepIconTarget extends ImageViewTarget {

    public StepIconTarget(StepView container, ImageView imageView) {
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
