/*
 * Shows a short confirmation toast using the application context from SdkCore.resolveApplication;
 * LogFileUploader posts it to the main looper after a successful log upload.
 */
package abbi.io.abbisdk;

import android.widget.Toast;

public class LogsSentToast implements Runnable {

    public LogsSentToast(LogFileUploader parent) {
    }

    @Override
    public void run() {
        Toast toast = Toast.makeText(SdkCore.resolveApplication(), "Logs file was sent successfully", Toast.LENGTH_SHORT);
        toast.show();
    }
}
