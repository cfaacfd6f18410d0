/*
 * Holds the latest screenshot, starting as a blank 100x100 ARGB bitmap so the getter does not
 * return null before a set.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;

public class ScreenshotHolder {
    public Bitmap screenshot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

    public Bitmap getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(Bitmap screenshot) {
        this.screenshot = screenshot;
    }
}
