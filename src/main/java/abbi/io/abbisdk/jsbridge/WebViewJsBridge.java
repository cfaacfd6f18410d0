/*
 * Singleton that links the SDK to one WebView at a time and runs page-side JS functions on it.
 * attachWebView stores a weak reference and posts WebViewSetupTask. That task enables JavaScript
 * and starts a background worker that checks isBridgeLoaded every second through BridgeLoadTask
 * and BridgeLoadedCallback, injecting scripts until the page reports the bridge as loaded. All
 * calls into the page go through callJsFunction, which posts an EvaluateJsTask to the main thread,
 * and each result comes back through its own callback class. The public fields are the shared
 * state those tasks and callbacks read and change.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.ABBI;
import abbi.io.abbisdk.ActivityTracker2;
import abbi.io.abbisdk.BackgroundWorker;
import abbi.io.abbisdk.Campaign;
import abbi.io.abbisdk.ElementDescriptor;
import abbi.io.abbisdk.NavigatorStepListener;
import abbi.io.abbisdk.SdkPreferences;
import abbi.io.abbisdk.ViewUtils;
import abbi.io.abbisdk.SdkLogger;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WebViewJsBridge {
    /**
     * Worker thread that runs the load polling. It is created lazily in scheduleBridgeCheck and is
     * null after tearDownWorker.
     */
    public BackgroundWorker taskQueue;
    /**
     * Weak, so the bridge does not keep the web view alive. A null or cleared reference makes JS
     * calls answer null immediately.
     */
    public WeakReference webViewRef;
    /**
     * Set true as soon as enableTimers is sent, then overwritten by the page's answer. Cleared
     * whenever a poll finds the bridge unloaded.
     */
    public boolean timersEnabled = false;
    /**
     * Last result of the load poll. Every element lookup and tracking call checks it first.
     */
    public boolean bridgeLoaded = false;
    /**
     * The poll task, kept so BridgeLoadedCallback can repost it. Null stops the loop.
     */
    public Runnable bridgeRunnable;
    /**
     * This side of the current message channel; the other port is handed to the page.
     */
    public WebMessagePort messagePort;

    /**
     * Holds listeners and handles page messages for the attached view; it is replaced on each new
     * attach.
     */
    public WMJsBridgeInterface bridgeInterface;
    /**
     * Created eagerly when the class loads, and getInstance always returns this one object.
     */
    public static final WebViewJsBridge INSTANCE = new WebViewJsBridge();

    public static WebViewJsBridge getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the campaign's match options into the element and attaches the element to the campaign data.
     */
    public final Campaign applyElementDetails(Campaign campaign, ElementDescriptor element) {
        // Returns null when either argument is null; otherwise it changes and returns the same
        // campaign.
        if (campaign == null || element == null)
            return null;

        // Match options are applied only when the campaign has a web config.
        if (campaign.getFeFlags() != null && campaign.getFeFlags().getWebConfig() != null)
            element.applyMatchOptions(campaign.getFeFlags().getWebConfig());

        if (campaign.getData() != null)
            campaign.getData().setWebElementDescription(element);

        return campaign;
    }


    public final void enableTimers() {
        // The flag is set before the answer arrives, so repeated polls do not resend enableTimers
        // while one is pending.
        if (!timersEnabled) {
            timersEnabled = true;
            callJsFunction("enableTimers", true, new TimersEnabledCallback(this));
        }
    }

    public void describeElementAt(int touchX, int touchY, ElementResultListener resultListener) {
        // Reports failure at once instead of calling into a page that has no bridge.
        if (!bridgeLoaded) {
            resultListener.onFailure();
            return;
        }

        try {

            JSONObject data = new JSONObject();
            // Touch coordinates arrive in pixels and are converted before being sent as x and y.
            touchX = ViewUtils.pxToDp(touchX);
            touchY = ViewUtils.pxToDp(touchY);

            data.put("x", touchX);
            data.put("y", touchY);
            callJsFunction("elementDescriptionForTouch", data, new ElementDescriptionCallback(this, resultListener));

        } catch (Exception e) {
            // A JSON error is logged, and the listener is not told.
            SdkLogger.error(e.toString());
        }
    }

    public void findElementByKey(long sequenceNumber, Campaign campaign, boolean scrollingAllowed, ElementResultListener resultListener) {
        if (!bridgeLoaded) {
            resultListener.onFailure();
            return;
        }
        // data is built outside the try, so a failed put still sends the call with whatever keys
        // were already added.
        JSONObject data = new JSONObject();
        try {

            if (campaign.getData() != null && campaign.getData().getWebElementDescription() != null)
                data.put("elemDesc", campaign.getData().getWebElementDescription().getDesc());

            // The key is sent as a string; for example, 42 becomes "42".
            data.put("elemKey", Long.toString(sequenceNumber));
            data.put("scrollAllowed", scrollingAllowed);

        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }

        callJsFunction("findElement", data, new FindElementCallback(this, campaign, resultListener));
    }

    public void addClickListener(ClickListener clickListener) {
        if (bridgeInterface != null)
            bridgeInterface.addClickListener(clickListener);
    }

    public void addScreenListener(ScreenListener screenListener) {
        if (bridgeInterface != null)
            bridgeInterface.addScreenListener(screenListener);
    }

    public void findParentElement(NavigatorStepListener callback) {
        // Without a loaded bridge, the navigator is finished right away.
        if (!bridgeLoaded) {
            callback.onFinish();
            return;
        }

        try {
            callJsFunction("parentElementDescriptionForLastCapturedElement", null, new ParentElementCallback(this, callback));
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
    }

    public void trackElement(ElementDescriptor elemDesc, ElementListener elementListener) {
        if (!bridgeLoaded) {
            return;
        }

        if (bridgeInterface == null || elemDesc == null) {
            return;
        }

        try {

            String elKey = elemDesc.getKey();
            if (elKey == null) {
                return;
            }

            // Only the first listener for a key asks the page to track the element. Later ones
            // just register, so the page tracks each key once.
            if (bridgeInterface.getElementListenersCount(elKey) == 0)
                callJsFunction("trackElement", elemDesc.toJson(), null);
            bridgeInterface.addElementListener(elKey, elementListener);

        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
    }

    public final void queryBridgeLoaded(ValueCallback callback) {
        // Wraps the caller's callback so it receives a Boolean instead of the raw JS string.
        callJsFunction("isBridgeLoaded", null, new BoolResultCallback(this, callback));
    }

    public void attachWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // Attaching the same view again is ignored, so its loaded state and listeners survive.
        if (webViewRef != null && webView == webViewRef.get()) {
            return;
        }

        webViewRef = new WeakReference(webView);
        bridgeInterface = new WMJsBridgeInterface(webView);
        // A new view starts unloaded; the polling started by setup injects scripts as needed.
        bridgeLoaded = false;
        timersEnabled = false;
        setupWebView();
    }

    public void findElementForSegmentation(String sequenceNumber, Campaign campaign, ElementResultListener resultListener) {

        if (!bridgeLoaded) {
            resultListener.onFailure();
            return;
        }

        try {
            JSONObject data = new JSONObject();

            if (campaign.getData() != null && campaign.getData().getWebElementDescription() != null) {
                data.put("elemDesc", campaign.getData().getWebElementDescription().getDesc());
            }
            // sequenceNumber is already a string here, and usedForSegmentation marks this lookup
            // as made for segmentation.
            data.put("elemKey", sequenceNumber);
            data.put("usedForSegmentation", true);
            callJsFunction("findElement", data, new ElementFinderCallback(this, campaign, resultListener));
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
    }


    public void untrackElement(String widget, ElementListener elementListener) {
        if (!bridgeLoaded) {
            return;
        }

        if (bridgeInterface == null)
            return;

        try {

            // Removal comes first so the count below leaves this listener out. The page is told to
            // untrack only when the last listener for the key is gone, mirroring trackElement.
            bridgeInterface.removeElementListener(widget, elementListener);
            //check if no more listeners and send command to unload.
            if (widget != null && bridgeInterface.getElementListenersCount(widget) == 0) {
                JSONObject data = new JSONObject();
                data.put("elemKey", widget);
                callJsFunction("untrackElement", data, null);
            }

        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
    }

    public final void callJsFunction(String funcName, Object param, ValueCallback callback) {
        // With no view, the callback runs at once on the caller's thread with null, so a result
        // can arrive before this method returns.
        if (webViewRef == null || webViewRef.get() == null) {
            if (callback != null) {
                callback.onReceiveValue(null);
            }
            return;

        }

        // WebView methods must be called on the UI thread, so evaluation is always posted to the
        // main looper.
        new Handler(Looper.getMainLooper()).post(new
                EvaluateJsTask(this, callback, funcName, param));
    }

    public void setCaptureClicks(boolean enabled) {
        try {
            callJsFunction("captureClicks", enabled, new CaptureClicksCallback(this, enabled));
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
    }

    public void removeClickListener(ClickListener clickListener) {
        if (bridgeInterface != null)
            bridgeInterface.removeClickListener(clickListener);
    }

    public void removeScreenListener(ScreenListener screenListener) {
        if (bridgeInterface != null)
            bridgeInterface.removeScreenListener(screenListener);
    }

    public final void recreateMessageChannel() {
        try {
            // Any earlier port is closed first, so only one channel is live.
            if (messagePort != null) {
                messagePort.close();
                messagePort = null;
            }

            if (webViewRef == null || webViewRef.get() == null)
                return;

            // createWebMessageChannel returns a pair of connected ports. Index 0 stays here, and
            // index 1 is transferred to the page below.
            WebMessagePort[] messagePorts = ((WebView) webViewRef.get()).createWebMessageChannel();
            messagePort = messagePorts[0];

            Handler callbackHandler;

            // Messages are delivered on the worker's thread when it exists; otherwise new
            // Handler() binds to the calling thread's looper.
            if (taskQueue != null && taskQueue.getHandler() != null)
                callbackHandler = taskQueue.getHandler();
            else callbackHandler = new Handler();

            messagePort.setWebMessageCallback(new BridgeMessageCallback(this), callbackHandler);

            // The view is checked again because the weak reference can clear while the channel is
            // being set up.
            if (webViewRef != null && webViewRef.get() != null) {
                ((WebView) webViewRef.get()).postWebMessage(new WebMessage("_WM", new WebMessagePort[]{messagePorts[1]}), Uri.EMPTY);
            }
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
    }

    public final void injectBridgeScripts() {//injects the bridge scripts into the web view
        try {
            if (webViewRef == null || webViewRef.get() == null) {
                return;
            }

            // Prefers the application context and falls back to the current activity. With
            // neither, nothing is injected.
            Context app = ABBI.getApp();
            Context appContext = app == null ?
                    ActivityTracker2.getInstance().getCurrentActivity() :
                    app.getApplicationContext();

            if (appContext == null) {
                return;
            }

            // The four scripts are read from stored content by key; ScriptInjectTask decides which
            // of them are required.
            String utilsScript = SdkPreferences.readContent(appContext, "wmm_js_utils_lib");
            String appScript = SdkPreferences.readContent(appContext, "wm_js_app_plugin");
            String webScript = SdkPreferences.readContent(appContext, "wm_js_walkme_web");
            String bridgeScript = SdkPreferences.readContent(appContext, "wm_js_native_bridge_android");

            ((WebView) webViewRef.get()).post(new ScriptInjectTask(this, webScript, utilsScript, appScript, bridgeScript));

        } catch (Exception e) {
            SdkLogger.error("failed to inject all scripts " + e.getMessage());
        }


    }

    public final void sendKillBridge() {
        // The page's answer goes to KillBridgeCallback, which drops the web view reference.
        callJsFunction("killBridge", null, new KillBridgeCallback(this));
    }

    public final void setupWebView() {
        // Setup changes WebView settings, so it runs on the main thread; polling begins at its
        // end.
        new Handler(Looper.getMainLooper()).post(new WebViewSetupTask(this));
    }

    public final void scheduleBridgeCheck() {
        if (taskQueue == null)
            taskQueue = new BackgroundWorker("WMJsBridge");
        // A fresh BridgeLoadTask is stored each time, and BridgeLoadedCallback reposts whichever
        // one is stored.
        bridgeRunnable = new BridgeLoadTask(this);

        if (taskQueue != null)
            taskQueue.post(bridgeRunnable);
    }

    public final void tearDownWorker() {
        if (taskQueue != null)
            taskQueue.quit();
        // Clearing both fields is what stops polling, because BridgeLoadedCallback reposts only
        // when both are set.
        taskQueue = null;
        bridgeRunnable = null;
    }

    /**
     * Returns the bridge to its unattached state: it forgets the view and interface, closes the
     * channel and stops polling.
     */
    public void resetBridge() {
        webViewRef = null;
        bridgeInterface = null;
        bridgeLoaded = false;
        timersEnabled = false;
        if (messagePort != null) {
            messagePort.close();
            messagePort = null;
        }
        tearDownWorker();
    }
}
