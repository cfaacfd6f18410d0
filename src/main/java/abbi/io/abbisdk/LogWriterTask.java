/*
 * Background task that appends one buffer of log entries to the log file, one entry per line. It
 * resolves the application context and takes FileLogger's shared file lock. It creates the file if
 * needed and writes each non-null entry plus a newline in the platform default charset. Then it
 * closes the streams and releases the lock.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class LogWriterTask extends AsyncTask<String[] , Void , Void> {

    @Override
    public Void doInBackground(String[]... params) {
        String[] entries = params[0];
        if (entries == null) {
            return null;
        }
        // Without a context nothing is written, and the entries passed in are dropped.
        Context context = SdkCore.resolveApplication();
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        boolean lockHeld = false;
        if (context != null) {
            try {
                // The lock is released on the success path, or in the finally block if anything
                // after acquiring throws.
                FileLogger.getFileLock().acquire();
                lockHeld = true;
                File file = new File(context.getFilesDir(), FileLogger.getLogFileName());
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Append mode keeps earlier flushes in the file.
                fileOutputStream = new FileOutputStream(file, true);
                outputStreamWriter = new OutputStreamWriter(fileOutputStream, Charset.defaultCharset());
                for (String entry : entries) {
                    // Slots after the last logged entry are null and are skipped.
                    if (entry != null) {
                        outputStreamWriter.append(entry);
                        outputStreamWriter.append("\n");
                    }
                }
                outputStreamWriter.close();
                fileOutputStream.close();
                // Cleared before the release so the finally block does not release a second time.
                lockHeld = false;
                FileLogger.getFileLock().release();
            } catch (Exception e) {
                Log.e("WalkMe","Problem on writing to log file: " + e.getMessage());
            } finally {
                // These closes matter when an exception skipped the earlier ones; after a normal
                // close they have no further effect.
                if (outputStreamWriter != null) {
                    try {
                        outputStreamWriter.close();
                    } catch (Exception e) {
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (lockHeld) {
                    FileLogger.getFileLock().release();
                }
            }
        }
        return null;
    }
}
