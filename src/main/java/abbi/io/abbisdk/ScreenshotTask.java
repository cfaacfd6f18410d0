/*
 * Runnable that MappedViewHandler posts to the main looper. It stores
 * JsonParser.captureScreenshot(rect) under key in the handler's screenshots map; a failure is
 * logged and leaves that key unset.
 */
package abbi.io.abbisdk;

import android.graphics.RectF;

public class ScreenshotTask implements Runnable {
    public final MappedViewHandler outer;
    public final String key;
    public final RectF rect;

    public ScreenshotTask(MappedViewHandler handler, String str, RectF rect) {
        this.outer = handler;
        this.key = str;
        this.rect = rect;
    }

    @Override
    public void run() {
        try {
            MappedViewHandler.getScreenshots(this.outer).put(this.key, JsonParser.captureScreenshot(this.rect));
        } catch (Exception e) {
            SdkLogger.error("failed to take a screenshot " + e.getMessage());
        }
    }
}
