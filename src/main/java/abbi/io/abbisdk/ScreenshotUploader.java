/*
 * ApiClient.uploadScreenshot runs this on a new thread. It compresses the bitmap to JPEG at
 * quality 40 in a cache temp file, adds device parameters to the endpoint through the owning
 * ApiClient, and uploads the file as "userfile" named after screenshotName. It returns without
 * uploading when ABBI has no application, and upload errors are only logged.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScreenshotUploader implements Runnable {

    public final Bitmap bitmap;
    public final String screenshotName;
    public final String endpoint;
    public final String username;
    public final String password;
    public final ApiClient owner;

    public ScreenshotUploader(ApiClient owner, String screenshotName, Bitmap bitmap, String endpoint, String username, String password) {
        this.owner = owner;
        this.screenshotName = screenshotName;
        this.bitmap = bitmap;
        this.endpoint = endpoint;
        this.username = username;
        this.password = password;

    }


    @Override
    public void run() {

        OutputStream outputStream = null;
        FileOutputStream fileOutputStream = null;
        Context application = ABBI.getApp();
        if (application == null) {
            return;
        }
        File iconFile = null;
        try {
            // The name is only the temp-file prefix; the null suffix gives the file a ".tmp"
            // ending, while the uploaded part name is set separately below.
            iconFile = File.createTempFile("screenshot_" + screenshotName + ".jpg", null,
                    application.getApplicationContext().getCacheDir());
            fileOutputStream = new FileOutputStream(iconFile);
            outputStream = new BufferedOutputStream(fileOutputStream);
            // add files
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, outputStream);
            // Flushing before the upload makes sure the buffered JPEG bytes are on disk when
            // MultipartUploader reads the file.
            outputStream.flush();

            String url = ApiClient.appendDeviceParams(owner, this.endpoint);
            MultipartUploader multipartUtility = new MultipartUploader(url, "UTF-8", username, password);
            multipartUtility.addFilePart("userfile", iconFile, screenshotName + ".jpg");
            multipartUtility.execute();
            SdkLogger.info("Screenshot sent!");
        } catch (Exception e) {
            SdkLogger.error("Failed to upload image! " + e.getMessage());
        }finally {
            try {
                if (outputStream != null) {
                    fileOutputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                SdkLogger.error("Failed to close OutPutStream or FileOutputStream!");
            }
        }

    }
}
