/*
 * Image-load callback used when a star is redrawn after a selection change; it puts the loaded
 * bitmap into the star ImageView if getTarget still returns one.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class SelectedStarBitmapTarget extends ImageViewTarget {
    public SelectedStarBitmapTarget(StarRatingView starRatingView,ImageView target) {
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
