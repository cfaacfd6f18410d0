/*
 * Image-load callback that sets the loaded bitmap on the wrapped image view, and does nothing when
 * getTarget() returns null.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ButtonIconTarget extends ImageViewTarget {

  public ButtonIconTarget(SlidingPanelView panelView, ImageView imageView) {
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
