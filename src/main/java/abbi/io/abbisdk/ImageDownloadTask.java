/*
 * Async task with two modes, chosen by the constructor. Bound to a RemoteImageView, it streams the
 * image straight into the view's frame loader. Built with a callback and a cache key, it downloads
 * the whole image, decodes it, stores the raw bytes in the app's private files and reports the
 * bitmap to the callback. doInBackground picks the mode by whether imageRef is null, and
 * onPostExecute delivers the cache-mode result on the main thread.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloadTask extends AsyncTask<Object, Void, Void> {

    /**
     * Held weakly so that a pending download does not keep the view reachable; null marks the
     * cache mode.
     */
    public WeakReference<RemoteImageView> imageRef;

    public ImageDownloadTask(RemoteImageView parent) {
        imageRef = new WeakReference<>(parent);
    }

    /**
     * For the asset cache: args are the URL, the cache key and the proxy URL (may be null). The
     * image is saved in the app's files under the cache key, where BitmapLoaderTask looks first, and
     * the listener gets the bitmap (null on failure) on the main thread.
     */
    public BitmapCallback listener;
    public String cacheKey;
    /**
     * Decoded result of the cache download. It is written on the background thread, read in
     * onPostExecute, and stays null on any failure.
     */
    public Bitmap bitmap;

    public ImageDownloadTask(BitmapCallback listener, String cacheKey) {
        this.listener = listener;
        this.cacheKey = cacheKey;
    }

    public final void downloadToCache(Object... args) {
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            // args[0] is the image URL. The cache key is taken from the constructor field, not
            // from args[1].
            String url = args[0].toString();
            // A missing or null third argument means the request goes directly to the image URL.
            String proxyUrl = args.length > 2 && args[2] != null ? args[2].toString() : null;
            // Through a proxy gateway the request goes to the proxy, with the image URL in the
            // same header the network tasks use.
            connection = (HttpURLConnection) new URL(proxyUrl != null ? proxyUrl : url).openConnection();
            if (proxyUrl != null) {
                connection.setRequestProperty("WM-Origin-Url", url);
            }
            // Any final status other than 200 logs and returns with bitmap still null, so the
            // listener receives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                SdkLogger.error("Failed to download image %s: %s", url, connection.getResponseCode());
                return;
            }
            in = connection.getInputStream();
            // The whole body is buffered so that the same bytes can be decoded and also written to
            // the cache file.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            byte[] data = bytes.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Context context = ABBI.getApp();
            // Bytes are cached only when they decode to a bitmap and an app context and key are
            // available. Otherwise any decoded bitmap is still reported, but nothing is saved.
            if (bitmap != null && context != null && cacheKey != null) {
                // MODE_PRIVATE replaces an existing file of the same name, so a second download
                // overwrites the cached copy.
                FileOutputStream out = context.openFileOutput(cacheKey, Context.MODE_PRIVATE);
                out.write(data);
                out.close();
            }
        } catch (Exception e) {
            SdkLogger.error("Failed to download image " + e.getMessage());
        } finally {
            // Close failures are ignored, and the connection is disconnected even after the early
            // return on a bad status.
            try {
                if (in != null)
                    in.close();
            } catch (Exception ex) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(Void unused) {
        // Tasks built for a view have no listener, so nothing is reported for them here.
        if (listener != null) {
            listener.onBitmapLoaded(cacheKey, bitmap);
        }
    }

    @Override
    public Void doInBackground(Object... args) {
        // imageRef is null only when the task was built with the callback-and-key constructor.
        if (imageRef == null) {
            downloadToCache(args);
            return null;
        }

        InputStream in = null;
        try {
            // In view mode only args[0] is used, and the request is made directly, with no proxy
            // header.
            String url = args[0].toString();
            URL request = new URL(url);
            URLConnection connection = request.openConnection();
            connection.connect();
            in = connection.getInputStream();
            // If the view has already been collected, the stream is simply closed. Otherwise
            // startLoading runs on this background thread, and the stream is closed once it
            // returns.
            if (imageRef.get() != null)
                RemoteImageView.startLoading(imageRef.get(), in);
        } catch (IOException e) {
            SdkLogger.error("Failed to retrieve image from S3");
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception ex) {
            }
        }

        return null;
    }
}
