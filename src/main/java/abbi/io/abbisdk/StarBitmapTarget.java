/*
 * Image-load callback that puts the initial unselected star bitmap into its ImageView, and skips
 * it when getTarget returns null.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class StarBitmapTarget extends ImageViewTarget {
    public StarBitmapTarget(StarRatingView starRatingView,ImageView target) {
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
