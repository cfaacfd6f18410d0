/*
 * Hands a finished bitmap to every target waiting on its key in AssetImageCache, then removes the
 * key so that a later request starts a fresh load.
 */
package abbi.io.abbisdk;

import android.graphics.Bitmap;

import java.util.List;

public class DefaultBitmapCallback implements BitmapCallback {

    @Override
    public void onBitmapLoaded(String key, Bitmap bitmap) {
        try {
            if (AssetImageCache.getPendingCallbacks().containsKey(key)) {
                for (ImageViewTarget pendingTarget : (List<ImageViewTarget>) AssetImageCache.getPendingCallbacks().get(key)) {
                    // A null bitmap notifies no target, but the key is still removed below.
                    if (pendingTarget != null && bitmap != null) {
                        pendingTarget.onBitmapLoaded(bitmap);
                    }
                }
                AssetImageCache.getPendingCallbacks().remove(key);
            }
        } catch (Exception e) {
            SdkLogger.error("failed to handle with bitmap " + e.getMessage());
        }
    }
}
