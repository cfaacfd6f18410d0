package abbi.io.abbisdk;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Downloads the URL body as text off the main thread and hands it to the owning loader on
 * completion.
 */
public class FetchTask extends AsyncTask<Void, Void, String> {

    // MARK: - Variables
    public final String url;
    public final ContentLoader owner;

    // MARK: - Init
    public FetchTask(ContentLoader owner, String url) {
        this.url = url;
        this.owner = owner;
    }

    // MARK: - Helpers

    @Override
    public String doInBackground(Void... voids) {
        // request data
        InputStream instream = null;
        // Declared outside try so the finally block can close whatever was opened.
        BufferedReader reader = null;
        StringBuilder stringBuilder = new StringBuilder();
        HttpURLConnection connection = null;

        try {
            // Get Connection
            if (this.url != null) {
                URL requestUrl = new URL(this.url);
                connection = (HttpURLConnection) requestUrl.openConnection();
                // Check status code
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    instream = new BufferedInputStream(connection.getInputStream());
                    reader = new BufferedReader(new InputStreamReader(instream, Charset.defaultCharset()));

                    // readLine drops line terminators; each line gets its newline back, since the body is a
                    // script that a "//" comment would otherwise cut short.
                    String line = reader.readLine();
                    while (line != null) {
                        stringBuilder.append(line).append('\n');
                        line = reader.readLine();
                    }

                    instream.close();
                }
            }
        } catch (Exception e) {
            // Failures are logged and nothing is returned, so partial text is never saved.
            SdkLogger.error("Failed to request data. error: %s", e.getMessage());
            return null;
        } finally {
            // Runs on success and failure alike; close errors are swallowed so they cannot replace
            // the result.
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
                if (instream != null) {
                    instream.close();
                }
            } catch (Exception ignored) {

            }
        }

        // Empty when url is null or the status is not OK; null only when the request fails.
        return stringBuilder.toString();
    }

    @Override
    public void onPostExecute(String content) {
        super.onPostExecute(content);
        if (content == null) {
            return;
        }
        // A null url also yields empty content but is not logged; the empty string is saved either
        // way.
        if (content.isEmpty() && this.url != null) {
            SdkLogger.error("Url '%s' returned empty.", this.url);
        }
        this.owner.saveContent(content);
    }
}
