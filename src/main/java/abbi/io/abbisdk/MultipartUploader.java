/*
 * Accumulates a multipart body in memory and then posts it in one request. Callers add form fields
 * and file parts in any order, each opening with the shared boundary. They call execute() last,
 * which appends the closing boundary, sets the headers, streams the buffered body and reads the
 * reply. The boundary, charset and body buffer are shared by every call on one instance.
 */
package abbi.io.abbisdk;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends files and form fields as one multipart/form-data POST. A user name and password, when both
 * are given, go as HTTP basic authorization. execute() throws an IOException whose message is the
 * HTTP status when the server answers with anything but 2xx (callers parse it as the status).
 */
public class MultipartUploader {

    public static final String LINE_END = "\r\n";

    public final String requestUrl;
    public final String charset;
    public final String username;
    public final String password;
    /**
     * Built from the clock at construction, so uploaders made in different milliseconds use
     * different boundaries. The same string opens every part and, with a trailing "--", closes the
     * body.
     */
    public final String boundary = "----abbi" + System.currentTimeMillis();
    /**
     * The body is built in memory and sent with a fixed length; uploads here are one screenshot,
     * icon or log file.
     */
    public final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartUploader(String requestUrl, String charset, String username, String password) {
        this.requestUrl = requestUrl;
        this.charset = charset;
        this.username = username;
        this.password = password;
    }

    public void addFormField(String name, String value) throws IOException {
        writeText("--" + boundary + LINE_END);
        writeText("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        writeText("Content-Type: text/plain; charset=" + charset + LINE_END + LINE_END);
        // A null value is sent as an empty field rather than as the text "null".
        writeText((value != null ? value : "") + LINE_END);
    }

    public void addFilePart(String fieldName, File uploadFile, String fileName) throws IOException {
        // The MIME type is guessed from the file name's extension; an unknown one falls back to
        // application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        writeText("--" + boundary + LINE_END);
        writeText("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_END);
        writeText("Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + LINE_END + LINE_END);
        InputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int read;
            // Copied in 4 KB chunks straight into the body buffer, so the whole file sits in
            // memory until execute sends it.
            while ((read = inputStream.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
        } finally {
            inputStream.close();
        }
        // The line end after the data separates it from the next boundary line.
        writeText(LINE_END);
    }

    /**
     * Sends the request and returns the response body.
     */
    public String execute() throws IOException {
        // The closing boundary is written here, so any part added after execute would land after
        // the body's end.
        writeText("--" + boundary + "--" + LINE_END);
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        try {
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (username != null && password != null) {
                // Example: user "a" and password "b" give "a:b", which is sent Base64-encoded
                // without line breaks after "Basic ".
                String credentials = Base64.encodeToString((username + ":" + password).getBytes(charset), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", "Basic " + credentials);
            }
            // The buffer is complete at this point, so its size is the exact Content-Length and
            // the connection need not buffer the body itself.
            connection.setFixedLengthStreamingMode(body.size());
            OutputStream outputStream = connection.getOutputStream();
            body.writeTo(outputStream);
            outputStream.close();

            int status = connection.getResponseCode();
            // Any status outside 200..299, such as 404, is thrown as IOException("404") before the
            // body is read.
            if (status < 200 || status > 299) {
                throw new IOException(String.valueOf(status));
            }
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                response.write(buffer, 0, read);
            }
            inputStream.close();
            // The reply is decoded with the same charset as the request.
            return response.toString(charset);
        } finally {
            // Runs on success and on every throw, including the status exception.
            connection.disconnect();
        }
    }

    public final void writeText(String text) throws IOException {
        body.write(text.getBytes(charset));
    }
}
