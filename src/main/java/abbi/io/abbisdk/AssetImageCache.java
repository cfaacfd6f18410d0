/*
 * Loads remote images for views and prunes stored image files. Each load is keyed by the last path
 * segment of its URL. The first request for a key registers an empty waiter list in
 * pendingCallbacks and starts a BitmapLoaderTask; later requests for the same key only join that
 * list, and DefaultBitmapCallback delivers the bitmap to every waiter and then drops the key.
 * Cleanup reads a JSON map of asset URL to millisecond timestamp from PromoStorage and deletes
 * files older than fourteen days; init runs that cleanup.
 */
package abbi.io.abbisdk;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AssetImageCache {
    /**
     * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * instance to other threads.
     */
    public static volatile AssetImageCache instance;
    public static final Object INSTANCE_LOCK = new Object();

    //keys - file name and values - list of all view that loading the same bitmap key
    public static final ConcurrentHashMap<String, List<ImageViewTarget>> pendingCallbacks  = new ConcurrentHashMap<>();

    /**
     * Preference store name, built from the package name when the instance is created;
     * cleanExpiredCache reads its "assets.key" entry.
     */
    public final String cacheName = PromoStorage.appPackageName + ".assets.cache";
    public static ConcurrentHashMap<String, List<ImageViewTarget>> getPendingCallbacks(){
        return pendingCallbacks;
    }

    public static AssetImageCache getInstance() {
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new AssetImageCache();
                }
            }
        }
        return instance;
    }

    /**
     * Deletes the named file from the app's private files directory. A missing file only makes
     * File.delete return false, which is ignored; thrown failures are logged.
     */
    public final void deleteImage(String fileName) {
        try {
            File file = new File(ABBI.getApp().getFilesDir(), fileName);
            file.delete();
        } catch (Exception e) {
            SdkLogger.error("===ERR deleteImage FAILED " + fileName + " , err " + e.getLocalizedMessage());
        }
    }

    public static final BitmapCallback DEFAULT_CALLBACK = new DefaultBitmapCallback();

    public  void loadImage(String url, ImageViewTarget view) {
        try {
            // Two URLs ending in the same file name, such as "a/logo.png" and "b/logo.png", share
            // one key and therefore one load.
            String key = getFileName(url);
            Application application = ABBI.getApp();
            if (application != null) {
                // The list is registered before the task starts so the callback can find the
                // waiters. A key that is already present means a load is in flight, so no second
                // task is started.
                if (!pendingCallbacks.containsKey(key)) {
                    pendingCallbacks.put(key,new ArrayList<>());
                    new BitmapLoaderTask(application, url, key, DEFAULT_CALLBACK).execute(key);
                }
                // A null target still starts the load but registers no waiter.
                if (view != null) {
                    pendingCallbacks.get(key).add(view);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to get img " + e.getMessage());
        }
    }

    /**
     * Follows the same key, waiter-list and task steps as loadImage.
     */
    public  void loadImageResized(String url, ImageViewTarget  target,
                                  int reqWidth, int reqHeight) {
        try {
            String key = getFileName(url);
            Application application = ABBI.getApp();
            if (application != null) {
                if (!pendingCallbacks.containsKey(key)) {
                    pendingCallbacks.put(key,new ArrayList<>());
                    new BitmapLoaderTask(application, url, key, DEFAULT_CALLBACK).execute(key);
                }
                if (target  != null) {
                    pendingCallbacks.get(key).add(target);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to get img " + e.getMessage());
        }
    }

    /**
     * Returns the text after the last '/', so "img/icons/logo.png" gives "logo.png". A URL without
     * '/' comes back whole, and split drops trailing empty strings, so "a/b/" gives "b".
     */
    public final String getFileName(String url) {
        try {
            String[] sliced = url.split("/");
            return sliced[sliced.length - 1];
        } catch (Exception e) {}

        return url;
    }

    public final void cleanExpiredCache() {
        try {
            PromoStorage promoStorage = PromoStorage.getInstance();

            // The stored value is a JSON object mapping each asset URL to a millisecond timestamp
            // that is compared with the current time; no value means there is nothing to clean.
            Object assetsStored = promoStorage.getStoredValue(cacheName, "assets.key");

            if (assetsStored == null) {
                return;
            }
            JSONObject assetsObject = new JSONObject(assetsStored.toString());

            SdkLogger.info("initAssetsCache - assets found " + assetsObject.toString());


            Iterator<String> assetsIterator = assetsObject.keys();


            while (assetsIterator.hasNext()) {
                String assetKey = assetsIterator.next();

                // Each entry is guarded on its own, so a bad entry is skipped without stopping the
                // rest.
                try {
                    String fileName = getFileName(assetKey);

                    // A missing or non-numeric timestamp reads as 0, which is far past the cutoff
                    // and so counts as expired.
                    long date = assetsObject.optLong(assetKey, 0);


                    // Fourteen days is 14 × 86,400 × 1000 = 1,209,600,000 ms; a file stamped at t
                    // expires once the clock passes t + 1,209,600,000.
                    boolean fileExpired = date + (14L * (24L * 60L * 60L) * 1000l) < System.currentTimeMillis();

                    if (fileExpired) {
                        deleteImage(fileName);
                    }

                } catch (Exception e) {}

            }


        } catch (Exception e) {
            SdkLogger.error("===== ERR initAssetsCache  , err " + e.getLocalizedMessage());
        }
    }

    public void init() {
        cleanExpiredCache();
    }
}
