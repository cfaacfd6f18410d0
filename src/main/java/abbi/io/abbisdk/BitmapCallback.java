/*
 * Callback that receives the bitmap produced for a load key.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(String key, Bitmap bitmap);
}
