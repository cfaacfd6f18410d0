/*
 * Runs one HTTP request on an AsyncTask background thread and hands the outcome to a
 * ResultCallback. doInBackground picks fetchRawResponse for MFA requests and fetchResponse
 * otherwise. Each fetch returns the body as a string, or null after recording an Error and
 * sometimes a jsonResult in the task's fields. dispatchResult then parses that string into a
 * JSONObject, falling back to a Base64-decoded body, and calls onSuccess with the response headers
 * or onFailure. Both fetch methods may send to redirectUrl and keep the first address in
 * originUrl, which setHeaders sends as a header, so setHeaders must run after that step.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Performs an HTTP request in the background and delivers the parsed json result to a callback.
 */
public class NetworkTask extends AsyncTask<Object, Void, Void> {


    /**
     * Base endpoint. MFA requests and non-GET requests replace it with redirectUrl when one is
     * set, while a non-MFA GET keeps it and only connects to redirectUrl.
     */
    public URL url;
    /**
     * When non-null, this is the address actually connected to, and the original address travels
     * in the WM-Origin-Url header.
     */
    public String redirectUrl;

    /**
     * The body for POST and PUT, wrapped as {"data": requestData}. For a non-MFA GET it must be a
     * JSONObject whose keys become query parameters.
     */
    public Object requestData;
    public ResultCallback callback;
    public HttpMethod method;
    /**
     * Selects fetchRawResponse and the MFA-specific parsing in dispatchResult.
     */
    public boolean mfaRequest;
    /**
     * Replaced by the connection's header fields only on a 200 or 201 in fetchRawResponse;
     * otherwise the empty map is what onSuccess receives.
     */
    public Map responseHeaders = new HashMap<>();
    /**
     * Failure body for onFailure: a 301 JSON body in fetchResponse, or any failure body (or an
     * empty object) in fetchRawResponse.
     */
    public JSONObject jsonResult = null;
    /**
     * Static, so every task shares the last key read from SdkConfig in setHeaders.
     */
    public static String apiKey;
    /**
     * Holds the HTTP status code as text, or "thread interrupted", when a fetch fails; other
     * failures can leave it null.
     */
    public Error error = null;
    public String authToken;
    /**
     * Set by the fetch methods before setHeaders runs; null or empty means no WM-Origin-Url header
     * is sent.
     */
    public String originUrl;


    //region C'tor
    public NetworkTask(URL url, String redirectUrl, Object data, HttpMethod method, boolean isMfa, String authToken,
                       ResultCallback callback) {

        // originUrl is not taken here; the fetch methods derive it from url when redirectUrl is
        // set.
        this.requestData = data;
        this.method = method;
        this.callback = callback;
        mfaRequest = isMfa;
        this.url = url;
        this.redirectUrl = redirectUrl;
        this.authToken = authToken;
    }
    //endregion

    //region AsyncTask

    @Override
    public Void doInBackground(Object... params) {
        String result = null;

        // The varargs params are ignored; every input comes from the fields set in the
        // constructor.
        try {
            if (mfaRequest) {
                result = fetchRawResponse();
            } else {
                result = fetchResponse();
            }
        } catch (Exception e) {
            // An exception escaping a fetch leaves result null, so dispatchResult reports
            // onFailure.
            SdkLogger.error(LogCategory.NETWORK, "error when trying to inspect dt/rt apis: : %s", e.getMessage());
        }

        // Runs on the background thread, so the callback methods are invoked off the main thread.
        dispatchResult(result);

        return null;
    }

    /**
     * Dispatches the parsed json to the caller, or the failure details if there is no result
     *
     * @param result A string representation of json result
     */
    public final void dispatchResult(String result) {
        // A null result means the fetch put its failure details in jsonResult and error, and
        // either of them may be null.
        if (result == null) {
            callback.onFailure(jsonResult, error);
            return;
        }

        try {
            JSONObject json;
            if (mfaRequest) {
                // An MFA body containing "MFA" is read as name=value text, e.g. "MFA=abc" gives
                // mfa "MFA" and b64 "abc". With no '=' the second put throws, and json keeps only
                // mfa.
                if (result.contains("MFA")) {
                    json = new JSONObject();
                    String[] resultArr = result.split("=");
                    try {
                        json.put("mfa", resultArr[0]);
                        json.put("b64", resultArr[1]);
                    } catch (Exception e) {
                        SdkLogger.debug(LogCategory.NETWORK, "parsing error. message: %s", e.getMessage());
                    }
                } else {
                    json = new JSONObject(result);
                }
                callback.onSuccess(json, responseHeaders);
            } else {
                json = new JSONObject(result);
                SdkLogger.debug(LogCategory.NETWORK, "Finished Request(" + method.getMethod() + ") to " + url + " with JSON: " + json.toString());
                callback.onSuccess(json, responseHeaders);
            }
        } catch (Exception e) {
            // Any failure above, including an exception thrown from onSuccess, gets a second try
            // that treats the body as Base64 text holding UTF-8 JSON.
            try {
                SdkLogger.debug(LogCategory.NETWORK, "Failed to parse json. Trying again while treating json as Base64 decoded.\nerror: %s.\noriginal result: %s", e.getMessage(), result);

                byte[] decodedBytes = android.util.Base64.decode(result.getBytes(Charset.defaultCharset()), android.util.Base64.DEFAULT);
                String decodedString = new String(decodedBytes, "UTF-8");
                JSONObject json = new JSONObject(decodedString);
                callback.onSuccess(json, responseHeaders);

            } catch (Exception ex) {
                // When neither parse works, onFailure receives nulls rather than the task's
                // jsonResult and error.
                callback.onFailure(null, null);
            }
        }
    }

    /**
     * Adds required headers to the connection request
     *
     * @param urlConnection Http connection
     */
    public final void setHeaders(HttpURLConnection urlConnection) {
        // A failure at any step is only logged and skips the remaining steps, including the
        // request method and the timeouts.
        try {
            if (!TextUtils.isEmpty(originUrl)) {
                urlConnection.setRequestProperty("WM-Origin-Url", originUrl);
            }

            // Re-read on each request and stored in the static field.
            apiKey = SdkConfig.getAuthToken();
            urlConnection.setRequestProperty("X-ABBI-KEY", apiKey);
            urlConnection.setRequestProperty("OS", "Android");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            urlConnection.setRequestMethod(method.getMethod());

            // 30 seconds each for connecting and for reading.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);

        } catch (Exception e) {
            SdkLogger.error(LogCategory.NETWORK, "failed to add header " + e.getMessage());
        }
    }

    /**
     * Performs a network call and fetches the response
     */
    public final String fetchResponse() {
        HttpURLConnection connection = null;
        OutputStreamWriter writer = null;
        String result = null;
        InputStream inStream = null;
        BufferedReader reader = null;

        try {
            // Builds the query string for a GET, e.g. {"a":"x y"} on a URL without '?' gives
            // "?a=x%20y".
            StringBuilder jsonforCrc = new StringBuilder();
            if (HttpMethod.GET == method) {
                // GET data of any other type leaves connection null, so the method returns null
                // with no error set.
                if (requestData != null && requestData instanceof JSONObject) {
                    JSONObject json = (JSONObject) requestData;

                    Iterator<String> iter = json.keys();
                    while (iter.hasNext()) {
                        // The first parameter starts with '?' unless the URL already has one; each
                        // later parameter starts with '&'.
                        jsonforCrc.append(jsonforCrc.length() != 0||url.toString().contains("?")?"&":"?");
                        String key = iter.next();
                        String encoded = null;

                        try {
                            encoded = URLEncoder.encode(json.get(key).toString(), "utf-8");
                            // URLEncoder writes spaces as '+', which are rewritten here as %20.
                            jsonforCrc.append(key).append("=").append(encoded.replace("+", "%20"));
                            // A session_id parameter is followed by a crc parameter: a CRC32 of
                            // the encoded value, ';' and the current time in milliseconds, so it
                            // differs on every call.
                            if (key != null && key.equals("session_id")) {
                                String hash = Crc32Hasher.computeCrc32(encoded + ";" + System.currentTimeMillis());
                                jsonforCrc.append("&").append("crc").append("=").append(hash);
                            }
                        } catch (Exception e) {
                            // The key's separator was already appended, so a failed key can leave
                            // a stray '?' or '&' in the query.
                            SdkLogger.error(LogCategory.NETWORK, "error when trying to decode: %s\nkey: %s", e.getMessage(), key);
                        }
                    }

                    String strUrl = url.toString() + jsonforCrc.toString();

                    SdkLogger.debug(LogCategory.NETWORK, "HTTP " + method.getMethod() + " : " + strUrl);

                    // Encoded values hold no '+' here, since spaces were written as "%20" above, so
                    // this rewrites only characters in the base URL.
                    strUrl = strUrl.replaceAll(" ", "%20").replaceAll("\\+", "%2B");

                    // With a redirect, the built URL reaches the server only through the
                    // WM-Origin-Url header.
                    if (redirectUrl != null) {
                        originUrl = strUrl;
                        strUrl = redirectUrl;
                    }
                    URL urlObj = new URL(strUrl);
                    connection = (HttpURLConnection) urlObj.openConnection();
                }
            } else {
                // url itself is replaced, so later logs and the whoAmI check see the redirect
                // address.
                if (redirectUrl != null) {
                    originUrl = url.toString();
                    url = new URL(redirectUrl);
                }

                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);

            }
            //Open a connection to the stream
            if (connection != null) {
                // Redirect responses are handled as ordinary statuses rather than followed; a 301
                // JSON body ends up in jsonResult.
                connection.setInstanceFollowRedirects(false);
                connection.setDoInput(true);

                // Runs after originUrl is set so that the header can carry it.
                setHeaders(connection);
                if (!TextUtils.isEmpty(authToken))
                connection.setRequestProperty("auth",authToken);

                // Asks for a compressed body; the response's Content-Encoding decides below
                // whether to unzip it.
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.connect();
            } else {
                return null;
            }


            // For POST and PUT, the body is written after connect() and before the response code
            // is read.
            if (HttpMethod.POST == method || HttpMethod.PUT == method) {
                writer = new OutputStreamWriter(connection.getOutputStream(), Charset.defaultCharset());

                JSONObject data = new JSONObject();
                // Null requestData yields {} because JSONObject.put removes the key when given
                // null.
                data.put("data", requestData);
                String json = data.toString();
                writer.write(json);
                writer.flush();
                writer.close();
                SdkLogger.debug(LogCategory.NETWORK, "HTTP " + method.getMethod() + " URL: " + url + " JSON: " + json);
            }

            // A 403 from any URL that does not contain whoAmI broadcasts a token-expired event,
            // skips the body and returns null.
            if (connection.getResponseCode() == 403 && !url.toString().contains("whoAmI")) {
                BroadcastRegistry.getInstance().broadcast("BUS_KEY_TOKEN_EXPIRED_WITH_RE_LOGIN", null);
                error = new Error(String.valueOf(connection.getResponseCode()));
            } else {
                String contentEncoding = connection.getContentEncoding();

                // For a status of 400 or above getInputStream throws, so the catch below runs and
                // error stays unset unless the read was interrupted.
                inStream = connection.getInputStream();
                if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                    inStream = new GZIPInputStream(inStream);
                }

                if (inStream == null) {
                    if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                        try {
                            InputStream inputStream = connection.getInputStream();
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (Exception e) {
                            SdkLogger.error(e.getMessage());
                        }
                    }
                    SdkLogger.error(LogCategory.NETWORK, "run() input stream became null. request stopped.");
                    result = null;
                    error = new Error(String.valueOf(connection.getResponseCode()));
                } else if (connection.getResponseCode() == 204) {
                    SdkLogger.debug(LogCategory.NETWORK, "run() http result returned without content.");
                    result = null;
                    error = new Error(String.valueOf(connection.getResponseCode()));
                    inStream.close();
                } else {
                    reader = new BufferedReader(new InputStreamReader(inStream, Charset.defaultCharset()));
                    String temp;
                    StringBuilder myResult = new StringBuilder();

                    // Lines are joined without their line breaks.
                    while ((temp = reader.readLine()) != null) {
                        myResult.append(temp);
                    }

                    result = myResult.toString();
                    inStream.close();

                    // Any other status, e.g. 301 or 302, becomes a failure that carries its code.
                    if (connection.getResponseCode() != 200 && connection.getResponseCode() != 201) {

                        // A body of any other status that is not JSON throws here, and the catch block
                        // then leaves error unset.
                        JSONObject responseJson = new JSONObject(result);
                        SdkLogger.error("run() http result didn't went well. result: %s. request stopped.", connection.getResponseCode());
                        result = null;
                        error = new Error(String.valueOf(connection.getResponseCode()));
                        // Only a 301 keeps its JSON body for onFailure.
                        if (connection.getResponseCode() == 301) {
                            jsonResult = responseJson;
                        }
                        inStream.close();
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.logException(e);
            SdkLogger.error(LogCategory.NETWORK, "Failed to fetch request url '%s'.\njson: %s.\nerror: %s.", url, requestData, e.getMessage());

            // SocketTimeoutException is an InterruptedIOException, so timeouts are also reported
            // as "thread interrupted"; other exceptions leave error as it was.
            if (e instanceof InterruptedIOException) {
                error = new Error("thread interrupted");
            }
        } finally {
            // Stream close failures are ignored because result has already been decided.
            if (connection != null) {
                connection.disconnect();
            }

            try {
                if (reader != null) {
                    reader.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e) {

            }

            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Performs a network call without query parameters or gzip and returns the response body,
     * reading the error stream for unsuccessful responses
     */
    public final String fetchRawResponse() {
        HttpURLConnection connection = null;
        OutputStreamWriter writer = null;
        String result = null;
        InputStream inStream = null;
        BufferedReader reader = null;

        try {
            // Unlike fetchResponse, the redirect is applied for every method.
            if (redirectUrl != null) {
                originUrl = url.toString();
                url = new URL(redirectUrl);
            }

            // A GET sends the URL as given, with no query built from requestData.
            if (HttpMethod.GET == method) {
                URL urlObj = new URL(url.toString());
                connection = (HttpURLConnection) urlObj.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
            }

            // No auth or Accept-Encoding header is set here, and no gzip stream is wrapped around
            // the body.
            setHeaders(connection);
            connection.setInstanceFollowRedirects(false);
            connection.setDoInput(true);

            connection.connect();

            if (HttpMethod.POST == method || HttpMethod.PUT == method) {
                writer = new OutputStreamWriter(connection.getOutputStream(), Charset.defaultCharset());

                JSONObject data = new JSONObject();
                data.put("data", requestData);
                String json = data.toString();
                writer.write(json);
                writer.flush();
                writer.close();
                // When the body's JSONObject has a non-empty password, the log omits the JSON.
                if (requestData instanceof JSONObject &&
                        !TextUtils.isEmpty(((JSONObject) requestData).optString("password"))) {
                    SdkLogger.debug(LogCategory.NETWORK, "HTTP " + method.getMethod() + " URL: " + url);
                } else
                    SdkLogger.debug(LogCategory.NETWORK, "HTTP " + method.getMethod() + " URL: " + url + " JSON: " + json);
            }

            int responseCode = connection.getResponseCode();


            // 200 and 201 read the normal stream; any other code reads the error stream, which may
            // be null when there is no body.
            if (connection.getResponseCode() == 200 || responseCode == 201) {
                inStream = connection.getInputStream();
            } else {
                inStream = connection.getErrorStream();
            }

            if (inStream == null) {
                SdkLogger.error(LogCategory.NETWORK, "run() input stream became null. request stopped.");
                result = null;
                error = new Error(String.valueOf(connection.getResponseCode()));
            } else {
                reader = new BufferedReader(new InputStreamReader(inStream, Charset.defaultCharset()));
                String temp;
                StringBuilder myResult = new StringBuilder();

                while ((temp = reader.readLine()) != null) {
                    myResult.append(temp);
                }

                result = myResult.toString();
                inStream.close();

                // The failure body is kept in jsonResult, and an empty object is used when it is
                // not JSON.
                if (connection.getResponseCode() != 200 && connection.getResponseCode() != 201) {

                    SdkLogger.error(LogCategory.NETWORK, "run() http result didn't went well. result: %s. request stopped.", connection.getResponseCode());

                    JSONObject responseJson;

                    try {
                        responseJson = new JSONObject(result);
                    } catch (Exception e) {
                        responseJson = new JSONObject();
                    }

                    jsonResult = responseJson;

                    result = null;
                    error = new Error(String.valueOf(connection.getResponseCode()));
                    inStream.close();
                } else {
                    // Headers are captured only on success and reach onSuccess through
                    // dispatchResult.
                    responseHeaders = connection.getHeaderFields();
                }
            }
        } catch (Exception e) {
            // The request data is left out of the log when it carries a password
            Object loggedData = requestData instanceof JSONObject
                    && !TextUtils.isEmpty(((JSONObject) requestData).optString("password")) ? "[hidden]" : requestData;
            SdkLogger.error(LogCategory.NETWORK, "Failed to fetch request url '%s'.\njson: %s.\nerror: %s.", url, loggedData, e.getMessage());
            try {
                // Any exception leaves jsonResult as an empty object, so onFailure gets a non-null
                // body while error keeps whatever it held.
                jsonResult = new JSONObject();
            } catch (Exception ex) {
                SdkLogger.error(LogCategory.NETWORK, ex.getMessage());
            }

        } finally {
            // Disconnects first; close failures below are ignored because result has already been
            // decided.
            if (connection != null) {
                connection.disconnect();
            }

            try {
                if (reader != null) {
                    reader.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e) {

            }

            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {

            }
        }
        return result;
    }
}
