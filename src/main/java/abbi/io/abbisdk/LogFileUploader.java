/*
 * ApiClient.sendLogs runs this on its own thread to upload a log file as the multipart part
 * "userfile", named logs.txt, passing the two template strings as MultipartUploader credentials.
 */
package abbi.io.abbisdk;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class LogFileUploader implements Runnable {
    public final String   url;
    public final String   username;
    public final String   password;
    public final File file;
    public LogFileUploader(ApiClient apiClient, String url, String username, String password, File file) {
        this.username = username;
        this.password = password;
        this.file = file;
        this.url =   url;
    }

    @Override
    public void run() {
        try {
            SdkLogger.debug("=== ABBI SEND LOGS "+url);
            MultipartUploader multipartUtility = new MultipartUploader(url, "UTF-8", username, password);
            multipartUtility.addFilePart("userfile", file, "logs.txt");
            multipartUtility.execute();
            // When the logs are uploaded successfully, display a Toast notification
            // on the main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new LogsSentToast(this);
            mainHandler.post(myRunnable);

        } catch (Exception e) {
            SdkLogger.error("Failed to upload log file: " + e.getLocalizedMessage());
        }finally {
            // The file is deleted after success and after failure alike, so callers cannot reuse
            // it after handing it over.
            file.delete();
        }
    }
}
