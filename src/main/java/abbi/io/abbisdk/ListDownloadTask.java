/*
 * Downloads a text list from a URL and rewrites it line by line into the app's files directory as
 * lists/<listName>.txt, then reports the list name to the listener. It needs the current activity
 * as a Context; without one nothing is fetched. The listener is called whether the download
 * succeeded, failed or was skipped, so it cannot tell from the callback whether the file was
 * refreshed.
 */
package abbi.io.abbisdk;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class ListDownloadTask implements Runnable {
    public final String listName;
    public final String url;
    public final StringCallback listener;

    public ListDownloadTask(String listName, String url, StringCallback listener) {
        this.listName = listName;
        this.url = url;
        this.listener = listener;
    }

    /**
     * Runs on the parallel pool (ThreadPools.executeParallel).
     */
    @Override
    public void run() {
        doInBackground();
    }

    public Void doInBackground(Void... voids) {
        HttpURLConnection urlConnection = null;
        int responseCode = -1;
        // The current activity serves only to reach getFilesDir; when there is none, the whole
        // download is skipped and only the listener runs.
        Context context = ActivityTracker2.getInstance().getCurrentActivity();
        InputStream inputStream = null;
        BufferedReader reader = null;

        if (context != null) {
            try {
                if (url != null) {
                    URL listUrl = new URL(url);
                    urlConnection = (HttpURLConnection) listUrl.openConnection();
                    responseCode = urlConnection.getResponseCode();

                    // Any status other than 200 leaves an existing file untouched.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        reader = new BufferedReader(new InputStreamReader(inputStream, Charset.defaultCharset()));
                        // For example, listName "blocked" gives <filesDir>/lists/blocked.txt.
                        File file = new File(context.getFilesDir(), String.format("lists/%s.txt", listName));
                        String line;

                        // The old copy is deleted first so the file holds only this download, and
                        // mkdirs creates the lists directory on the first run.
                        if (file.exists()) {
                            file.delete();
                        }

                        file.getParentFile().mkdirs();
                        file.createNewFile();

                        FileOutputStream outputStream = new FileOutputStream(file);
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream,
                                Charset.defaultCharset());

                        // readLine strips line endings, so each line is written back with '\n'
                        // (char 10). CRLF input therefore comes out as LF, and the last line
                        // always ends with a newline.
                        while ((line = reader.readLine()) != null) {
                            outputStreamWriter.append(line);
                            outputStreamWriter.append((char)10);
                        }

                        outputStreamWriter.close();
                        outputStream.close();
                        inputStream.close();
                    } else {
                        inputStream = null;
                    }
                }
            } catch (Exception ex) {
                SdkLogger.error(
                        String.format("Failed to download and save file %s", ex.getMessage())
                );
            } finally {
                // Runs after both success and failure. The connection is dropped, and close errors
                // are ignored so they cannot skip the listener call below.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                try {
                    if (reader != null) {
                        reader.close();
                    }

                    if (inputStream != null) {
                        inputStream.close();
                    }

                } catch (Exception ignored) {
                }
            }
        }

        // Reached on success, failure and a missing context alike; only the list name is passed
        // on.
        if (listener != null) {
            listener.onResult(listName);
        }

        return null;
    }
}
