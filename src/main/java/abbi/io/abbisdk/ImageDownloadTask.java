package abbi.io.abbisdk;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

/**
 * Runs on a background thread, which also does the frame loading because startLoading is called
 * here.
 */
public class ImageDownloadTask extends AsyncTask<Object, Void, Void> {

    /**
     * Held weakly so a pending download does not keep the view alive; a collected view gets no
     * load.
     */
    public WeakReference<RemoteImageView> imageRef;

    public ImageDownloadTask(RemoteImageView parent) {
        imageRef = new WeakReference<>(parent);
    }

    @Override
    public Void doInBackground(Object... args) {

        InputStream in = null;
        try {
            // The first argument must be present; its toString is taken as the URL.
            String url = args[0].toString();
            URL request = new URL(url);
            URLConnection connection = request.openConnection();
            connection.connect();
            in = connection.getInputStream();
            if (imageRef.get() != null)
                RemoteImageView.startLoading(imageRef.get(), in);
        } catch (IOException e) {
            SdkLogger.error("Failed to retrieve image from S3");
        } finally {
            // The stream is closed here, after startLoading returns, so the loader must read it
            // fully first.
            try {
                if (in != null)
                    in.close();
            } catch (Exception ex) {
            }
        }

        return null;
    }
}
