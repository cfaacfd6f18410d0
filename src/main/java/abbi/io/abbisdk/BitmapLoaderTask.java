/*
 * Loads a cached image bitmap from app-private file storage on a background thread, and downloads
 * it when that yields nothing. The execute params are either a file key alone, for a full decode,
 * or a key plus width and height strings, for a downsampled decode. onPostExecute then either
 * hands the bitmap to the listener under cacheKey, or starts an ImageDownloadTask on the network
 * executor with url, cacheKey and the HTTP client's proxy URL. The Context is held weakly, so once
 * it is collected both disk paths return null.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class BitmapLoaderTask extends AsyncTask<String, Void, Bitmap> {

    public final WeakReference<Context> contextRef;

    public final String url;
    public final String cacheKey;

    public final BitmapCallback listener;

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request.
     * Example: 4000x3000 bounds and a 500x500 request give halves of 2000x1500, which pass at 1
     * and 2; at 4 they become 500x375 and fail, so 4 is returned and the decode is 1000x750.
     * Images already within the request get 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public BitmapLoaderTask(Context context, String url, String cacheKey, BitmapCallback listener) {
        this.contextRef = new WeakReference<>(context);

        this.url = url;

        this.cacheKey = cacheKey;

        this.listener = listener;
    }

    public final Bitmap loadFromDisk(String key) {
        try {
            if (this.contextRef.get() != null) {
                // A missing file throws; the exception is logged, null is returned, and
                // onPostExecute then starts the download.
                FileInputStream inStream = ((Context) this.contextRef.get()).openFileInput(key);
                Bitmap bitmap = BitmapFactory.decodeStream(inStream);
                inStream.close();
                return bitmap;
            }
        } catch (Exception e) {
            SdkLogger.error("===ERR getImageBitmapFromDisk " + key + " , err " + e.getLocalizedMessage());
        }
        return null;
    }

    public final Bitmap loadScaledFromDisk(String key, int reqWidth, int reqHeight) {

        try {
            if (this.contextRef.get() != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();

                FileInputStream inStream = ((Context) this.contextRef.get()).openFileInput(key);
                // First decode with inJustDecodeBounds=true to check dimensions
                options.inJustDecodeBounds = true;

                // The bounds-only decode fills outWidth and outHeight without allocating pixels.
                BitmapFactory.decodeStream(inStream, null, options);

                BitmapFactory.Options options2 = new BitmapFactory.Options();
                int sampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                // Width times height times four bytes, divided by the sample size; 4000x3000 at
                // size 4 gives 12,000,000.
                double targetMemoryTaken = (double) (options.outWidth * options.outHeight * 4) / sampleSize;
                // Returning null here also sends onPostExecute down the network download path.
                if (!ViewUtils.isMemoryAvailable(targetMemoryTaken)) {
                    SdkLogger.error("Not enough memory for loading image!");
                    return null;
                }
                options2.inSampleSize = sampleSize;
                inStream.close();
                options2.inJustDecodeBounds = false;

                // The first decode consumed the stream, so the file is reopened for the real
                // decode.
                inStream = ((Context) this.contextRef.get()).openFileInput(key);

                Bitmap bitmap = BitmapFactory.decodeStream(inStream, null, options2);
                inStream.close();
                return bitmap;
            }
        } catch (Exception e) {
            SdkLogger.error("===ERR getImageBitmapFromDiskWithReqSize " + key + " , err " + e.getLocalizedMessage());
        }
        return null;
    }

    @Override
    public Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;

        try {
            // With no Context the result stays null, which onPostExecute treats as a miss.
            if (this.contextRef != null && this.contextRef.get() != null) {
                // Any param count other than one requires params[1] and params[2] to be integer
                // strings; a parse failure is logged and yields null.
                String key = params[0];
                if (params.length == 1) {
                    bitmap = this.loadFromDisk(key);
                } else {
                    int reqWidth = Integer.parseInt(params[1]);
                    int reqHeight = Integer.parseInt(params[2]);
                    bitmap = loadScaledFromDisk(key, reqWidth, reqHeight);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to get ImageBitmap " + e.getMessage());
        }

        return bitmap;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        try {
            // Runs on the main thread. A null listener drops a loaded bitmap silently, while a
            // null bitmap starts a download that reuses the same listener and cacheKey.
            if (bitmap != null) {
                if (this.listener != null) {
                    this.listener.onBitmapLoaded(this.cacheKey, bitmap);
                }
            } else {
                ImageDownloadTask imageTask = new ImageDownloadTask(this.listener, this.cacheKey);
                imageTask.executeOnExecutor(ThreadPools.getNetworkExecutor(), new String[]{this.url, this.cacheKey, EventManager.getInstance().getHttpClient().getProxyUrl()});
            }
        } catch (Exception e) {
            SdkLogger.error("failed to set bitmap " + e.getMessage());
        }

    }
}
