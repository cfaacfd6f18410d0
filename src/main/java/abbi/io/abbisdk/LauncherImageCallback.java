/*
 * Stores each bitmap loaded for the launcher icon in the ScreenshotHolder given at construction,
 * where FilterListAdapter reads it for "Launcher" rows.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;

public class LauncherImageCallback extends ImageViewTarget {

    public LauncherImageCallback(FilterListAdapter filterListAdapter, ScreenshotHolder launcherHolder) {


        super(launcherHolder);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ScreenshotHolder holder = (ScreenshotHolder) getTarget();
        if (holder != null) {
            holder.setScreenshot(bitmap);
        }
    }
}
