/*
 * Stores each bitmap loaded for the survey icon in the ScreenshotHolder given at construction,
 * where FilterListAdapter reads it for "Survey" rows.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;

public class SurveyImageCallback extends ImageViewTarget {

    public SurveyImageCallback(FilterListAdapter filterListAdapter, ScreenshotHolder surveyHolder) {

        super(surveyHolder);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ScreenshotHolder holder = (ScreenshotHolder) getTarget();
        if (holder != null) {
            holder.setScreenshot(bitmap);
        }
    }
}
