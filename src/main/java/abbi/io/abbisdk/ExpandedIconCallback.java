/*
 * Stores a loaded bitmap in the ScreenshotHolder given at construction and skips a null target;
 * ProgressTracker draws it while the bar is expanded.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;

public class ExpandedIconCallback extends ImageViewTarget {


    public ExpandedIconCallback(ProgressTracker tracker, ScreenshotHolder icon) {
        super(icon);

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ScreenshotHolder screenshotHolder = ((ScreenshotHolder) getTarget());

        if (screenshotHolder != null) {
            screenshotHolder.setScreenshot(bitmap);
        }
    }

}
