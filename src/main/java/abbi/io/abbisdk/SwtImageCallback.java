/*
 * Stores each bitmap loaded for the smart walkthrough icon in the ScreenshotHolder given at
 * construction, where FilterListAdapter reads it for "SWT" rows.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;

public class SwtImageCallback extends ImageViewTarget {

    public SwtImageCallback(FilterListAdapter filterListAdapter, ScreenshotHolder swtHolder) {

        super(swtHolder);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ScreenshotHolder holder = (ScreenshotHolder) getTarget();
        if (holder != null) {
            holder.setScreenshot(bitmap);
        }
    }
}
