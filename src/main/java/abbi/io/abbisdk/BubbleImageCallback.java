/*
 * Receives a loaded bitmap and shows it in the ImageView passed to the constructor, doing nothing
 * when getTarget() returns null.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BubbleImageCallback extends ImageViewTarget {

    public BubbleImageCallback(BubbleView bubble, ImageView imageView) {
        super(imageView);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ImageView iconView = (ImageView)getTarget();
        if (iconView != null) {
            iconView.setImageBitmap(bitmap);
        }
    }
}
