/*
 * Image-load callback that sets the loaded bitmap on a menu item's image view, and does nothing
 * when getTarget() returns null.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ItemIconTarget extends ImageViewTarget {

  public ItemIconTarget(SlidingPanelView panelView, ImageView imageView) {
    super(imageView);
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap) {
    ImageView target = (ImageView) getTarget();
    if (target != null) {
      target.setImageBitmap(bitmap);
    }
  }
}
