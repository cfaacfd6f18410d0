/*
 * Stores each bitmap loaded for the shout-out icon in the ScreenshotHolder given at construction,
 * where FilterListAdapter reads it for "ShoutOut" rows.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;

public class ShoutOutImageCallback extends ImageViewTarget {

    public ShoutOutImageCallback(FilterListAdapter filterListAdapter, ScreenshotHolder shoutOutHolder) {

        super(shoutOutHolder);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ScreenshotHolder holder = (ScreenshotHolder) getTarget();
        if (holder != null) {
            holder.setScreenshot(bitmap);
        }
    }
}
