/*
 * Stores each bitmap loaded for the walkthrough icon in the ScreenshotHolder given at
 * construction, where FilterListAdapter reads it for "WalkThru" rows.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;

public class WalkThruImageCallback extends ImageViewTarget {

    public WalkThruImageCallback(FilterListAdapter filterListAdapter, ScreenshotHolder walkThruHolder) {
        super(walkThruHolder);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ScreenshotHolder holder = (ScreenshotHolder) getTarget();
        if (holder != null) {
            holder.setScreenshot(bitmap);
        }
    }
}
