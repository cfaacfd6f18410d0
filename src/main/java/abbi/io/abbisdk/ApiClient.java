/*
 * Holds the SDK's server base URLs in static fields that the setup calls rewrite: updateServers,
 * setEnvironment, setSelfHosted, setProxyGateway and setStatsProxy. Instance methods then build
 * requests and uploads against those URLs. GET, POST and PUT calls wrap the URL in a NetworkTask
 * carrying the current proxy URL, appKey and a handler that forwards to the caller's
 * ResultCallback, then hand it to ThreadPools. Screenshot, log and data uploads go through
 * MultipartUploader on new threads, while checkIntegration uploads synchronously on the caller's
 * thread. The static fields are read at call time, so a setter must run before any request that
 * should use its value.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONObject;

public class ApiClient {


    /**
     * Production defaults; updateServers and setEnvironment overwrite these process-wide for every
     * ApiClient instance.
     */
    public static String statsUrl = "https://stats.vendor.example/api/";
    public static String rtApiUrl = "https://rtapi.vendor.example/api/";
    public static String dtApiUrl = "https://dtapi.vendor.example/api/";
    public static String assetsUrl = "https://assets.vendor.example/sdk/";
    public static String sdkAssetsUrl = "https://assets.vendor.example/sdk/";
    /**
     * Stays null until setProxyGateway or setStatsProxy runs; post() passes it as the NetworkTask
     * origin.
     */
    public static String statsProxyUrl = null;
    public static String proxyUrl = null;
    /**
     * Becomes non-null only through setSelfHosted, which makes getBaseUrl return it and
     * isSelfHosted return true.
     */
    public static  String selfHostedUrl = null;
    public static String environment = "PRODUCTION";
    public static String appKey = null;

    public static String getAssetsUrl() {
        return assetsUrl;
    }


    /**
     * Static entry point so runnables such as ScreenshotUploader, which hold an ApiClient, can add
     * the device query parameters.
     */
    public static String appendDeviceParams(ApiClient apiClient, String assertsUrl){
        return apiClient.withDeviceParams(assertsUrl);
    }

    public static void updateServers(JSONObject devServers) {
        String statsServer = devServers.optString("stats_server");
        if (!TextUtils.isEmpty(statsServer)) statsUrl = "https://" + statsServer + "/api/";
        String apiServer = devServers.optString("api_server");
        if (!TextUtils.isEmpty(apiServer)) rtApiUrl = "https://" + apiServer + "/api/";
        String appServer = devServers.optString("app_server");
        if (!TextUtils.isEmpty(appServer)) dtApiUrl = "https://" + appServer + "/api/";
        String assets = devServers.optString("assets");
        if (!TextUtils.isEmpty(assets)) {
            assetsUrl = "https://" + assets + "/sdk/";
            sdkAssetsUrl = assetsUrl;
        }
    }

    public static void setEnvironment(String environment) {
        ApiClient.environment = environment;
        Log.d("ABBISDK", "*** WORKING WITH "+environment+" !! ***");
        // The name is stored and logged before the switch, so any value is recorded. Only STAGING
        // and QA rewrite URLs; any other value leaves the current URLs unchanged. A null
        // environment throws NullPointerException at the switch.
        switch (environment){
            case "STAGING":
            case "QA":
                // staging and QA use environment-prefixed hosts
                statsUrl = "https://"+"ENV-stats.vendor.example/api/".replace("ENV", environment.toLowerCase());
                rtApiUrl = "https://"+"ENV-rtapi.vendor.example/api/".replace("ENV", environment.toLowerCase());
                dtApiUrl = "https://"+"ENV-dtapi.vendor.example/api/".replace("ENV", environment.toLowerCase());
                assetsUrl = "https://"+"ENV-assets.vendor.example/sdk/".replace("ENV", environment.toLowerCase());
                sdkAssetsUrl = assetsUrl;
                break;
        }

    }

    public static void setAppKey(String appKey){
        ApiClient.appKey = appKey;
    }

    public static String getEnvironment(){
        return environment;
    }
    public ApiClient() {

    }

    /**
     * Sets both the general and the stats proxy to one URL. Calling setStatsProxy afterwards
     * overrides only the stats proxy.
     */
    public static void setProxyGateway(String url){
        proxyUrl = url;
        statsProxyUrl = url;
        SdkLogger.debug("Started with PROXY-GATEWAY url: "+proxyUrl);
    }
    public static String getSdkUrl() {
        return sdkAssetsUrl;
    }

    /**
     * A missing trailing slash is added before each suffix, so "h" and "h/" both give "h/api/" and
     * "h/sdk/". A null url throws NullPointerException at endsWith.
     */
    public static void setSelfHosted(String url){
        environment = "SELF-HOSTED";
        selfHostedUrl = url;
        if(!selfHostedUrl.endsWith("/"))
            selfHostedUrl += "/";
        selfHostedUrl += "api/";

        assetsUrl = url;
        if(!assetsUrl.endsWith("/"))
        assetsUrl += "/";
        assetsUrl+= "sdk/";
        SdkLogger.debug("Started with SELF-HOSTED url: "+selfHostedUrl + " and Assets url: "+assetsUrl);
    }

    public static void setStatsProxy(String url){
        statsProxyUrl = url;
        SdkLogger.debug("Started with only stats PROXY-GATEWAY url: "+statsProxyUrl);
    }


    /**
     * Always appends with "?", so the url is expected to have no query string yet. If reading
     * device data throws, the url is returned unchanged.
     */
    public final String withDeviceParams(String url){

        String result = null;
        try {
            result = url + "?did=" + UserData.getInstance().getDeviceModel() +
                    "&osid=" + UserData.getInstance().getOsVersion();
        } catch (Exception e) {
            SdkLogger.error("failed to add data " + e.getMessage());
            result = url;
        }
        return result;
    }

    /**
     * Unlike postTo and postToDefault, this uses the stats proxy as the origin and always sends
     * isStats false.
     */
    public void post(Object params, String url, ResultCallback promotionCallBack) {
        postRequest(params, url, statsProxyUrl, false, promotionCallBack);
    }

    /**
     * A malformed url throws in the URL constructor. The exception is only logged and the callback
     * is never called, so the caller gets no failure notice.
     */
    public void postRequest(Object params, String url,String originUrl, boolean isStats, ResultCallback promotionCallBack) {
        try {
            URL obj = new URL(url);
            NetworkTask postRequest = new NetworkTask(obj, originUrl, params, HttpMethod.POST, isStats, appKey, new PostResponseHandler(this,promotionCallBack));
            ThreadPools.executeNetworkTask(postRequest);


        } catch (Exception e) {
            SdkLogger.logException(e);
            SdkLogger.error(LogCategory.NETWORK, "==ERR Failed do post http" + e.getLocalizedMessage());
        }
    }

    public void postTo(Object params, String url, boolean isStats, ResultCallback promotionCallBack) {
        this.postRequest(params,url, proxyUrl, isStats, promotionCallBack);

    }

    /**
     * Sends a POST with null params through the general proxy.
     */
    public void postToDefault(String url, ResultCallback promotionCallBack) {
        this.postRequest(null,url, proxyUrl, false, promotionCallBack);

    }

    public void uploadScreenshot(String url, Bitmap bitmap, String sessionName, String imagesTemplateKey, String imagesTemplateValue){
        // A null bitmap returns before any thread starts.
        if (bitmap == null) return;
        Thread screenshot = new Thread(new ScreenshotUploader(this, sessionName,bitmap,url,imagesTemplateKey,imagesTemplateValue));
        screenshot.start();
    }


    public void sendLogs(String url, File file, String imagesTemplateKey, String imagesTemplateValue){
        Thread uploadThread = new Thread(new LogFileUploader(this, url,imagesTemplateKey,imagesTemplateValue,file));
        uploadThread.start();
    }


    /**
     * Uploads data already encoded as text (Base64 bytes) with its index, path and timestamp as
     * multipart form fields, on its own thread like the other uploads; failures are only logged.
     */
    public void uploadData(final String url, final String data, final String index, final String path, final String timestamp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MultipartUploader uploader = new MultipartUploader(url, "UTF-8", null, null);
                    uploader.addFormField("index", index);
                    uploader.addFormField("path", path);
                    uploader.addFormField("timestamp", timestamp);
                    uploader.addFormField("data", data);
                    uploader.execute();
                } catch (Exception e) {
                    SdkLogger.error("Failed to upload data: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * PUT goes through the general proxy with isStats false, and its handler forwards both
     * outcomes to promotionCallBack.
     */
    public void sendJsonRequest(JSONObject params, String url, ResultCallback promotionCallBack) {
        try {
            URL obj = new URL(url);
            NetworkTask putRequest = new NetworkTask(obj, proxyUrl, params, HttpMethod.PUT, false, appKey, new PutResponseHandler(this, promotionCallBack));
            ThreadPools.executeNetworkTask(putRequest);
        } catch (Exception e) {
            SdkLogger.logException(e);
            SdkLogger.error(LogCategory.NETWORK, "==ERR Failed do post http" + e.getLocalizedMessage());
        }
    }


    public void get(JSONObject params, String url, boolean isStats, ResultCallback promotionCallBack) {
        try {
            URL obj = new URL(url);
            NetworkTask getRequest = new NetworkTask(obj, proxyUrl, params, HttpMethod.GET, isStats, appKey, new GetResponseHandler(this, promotionCallBack));
            ThreadPools.executeNetworkTask(getRequest);
        } catch (Exception e) {
            SdkLogger.logException(e);
            SdkLogger.error(LogCategory.NETWORK, "==ERR Failed do get http" + e.getLocalizedMessage());
        }
    }

    /**
     * Runs synchronously and returns false without any request when ABBI has no application. A
     * font-list encoding failure is only logged; the icon upload still proceeds without the fonts
     * parameter.
     */
    public boolean checkIntegration(String url, String imagesTemplateKey, String imagesTemplateValue) {
        boolean wasSent = true;
        OutputStream outputStream = null;
        FileOutputStream fileOutputStream = null;
        String params = "";
        Application application = ABBI.getApp();
        if (application == null) {
            return false;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("app", FontCache.getInstance().listFontNames(application));
            // Appended with "&", so the incoming url must already carry a query string. The value
            // is the Base64 of JSON shaped like {"app":[font names]}.
            params += "&fonts=" + Base64.encodeToString(data.toString().getBytes("UTF-8"),Base64.NO_WRAP);

        } catch (Exception e) {
            SdkLogger.error("Err doIntegrateSDK :" + e.getLocalizedMessage());
        }
        // add app icon to form data
        Drawable iconDrawable = application.getPackageManager().getApplicationIcon(application.getApplicationInfo());
        Bitmap icon = ViewUtils.toBitmap(iconDrawable);
        File iconFile = null;
        try {
            SdkLogger.debug("=== ABBI App Integrating START");
            url = url+params;
            SdkLogger.debug("=== ABBI UPLOAD ICON "+url);

            // The temp file lives in the app cache directory. A null icon still produces an empty
            // file, which is uploaded.
            iconFile = File.createTempFile("icon.jpg",null,application.getApplicationContext().getCacheDir());
            fileOutputStream = new FileOutputStream(iconFile);
            outputStream = new BufferedOutputStream(fileOutputStream);
            // add files
            if (icon != null) {
                icon.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            }
            outputStream.flush();

            MultipartUploader multipartUtility = new MultipartUploader(url, "UTF-8", imagesTemplateKey, imagesTemplateValue);
            multipartUtility.addFilePart("userfile", iconFile, "screenshot.png");
            multipartUtility.execute();
            SdkLogger.debug("=== ABBI App Integrating Done");
        } catch (Exception e) {
            SdkLogger.error("Failed to integrate: " + e.getLocalizedMessage());
            int code = 0;
            try{
                // The exception message is treated as an HTTP status. A message of "400" keeps
                // wasSent true; any other number, or a non-numeric message that leaves code at 0,
                // returns false.
                code = Integer.parseInt(e.getMessage());
            }catch (Exception ex){}

            // a 400 response still counts as sent
            if(code == 400){
                wasSent = true;
            }else {
                wasSent = false;
            }
        }finally {
            try {
                if (outputStream != null) {
                    fileOutputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                SdkLogger.error("Failed to close OutPutStream or FileOutputStream: " + e.getLocalizedMessage());
            }

        }
        return wasSent;
    }

    public String getStatsUrl(){
        return statsUrl;
    }

    public String getApiBaseUrl() {
        return dtApiUrl;
    }

    public String getContentBaseUrl() {
        return rtApiUrl;
    }

    public String getProxyUrl(){
        return proxyUrl;
    }

    /**
     * A self-hosted URL takes precedence over rtApiUrl whenever setSelfHosted has run.
     */
    public String getBaseUrl() {

        if(selfHostedUrl ==null)
            return rtApiUrl;
        return selfHostedUrl;
    }

    public boolean isSelfHosted(){
        return (selfHostedUrl != null);
    }
}
