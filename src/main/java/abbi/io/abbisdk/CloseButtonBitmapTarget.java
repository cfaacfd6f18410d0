/*
 * Asynchronous image-load callback that shows the loaded bitmap in the close-button ImageView, and
 * does nothing if getTarget returns null.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class CloseButtonBitmapTarget extends ImageViewTarget {
    public CloseButtonBitmapTarget(ImageView target) {
        super(target);
    }

    @Override
    public void onBitmapLoaded(Bitmap b) {
        ImageView target = (ImageView)this.getTarget();
        if(target != null){
            target.setImageBitmap(b);
        }
    }
}
