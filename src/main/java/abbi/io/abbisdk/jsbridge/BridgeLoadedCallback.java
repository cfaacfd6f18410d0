/*
 * Handles each result of the bridge-loaded check and keeps the polling loop going. A false result
 * injects the scripts again, and the first true result broadcasts the load and opens a message
 * channel. If the web view is gone or detached, the worker stops and the page bridge is told to
 * unload, which ends the loop. Otherwise timers and logging are switched on once, and the next
 * check is posted one second later.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.BroadcastRegistry;
import abbi.io.abbisdk.ViewGeometry;
import abbi.io.abbisdk.SdkLogger;

import android.view.View;
import android.webkit.ValueCallback;

public class BridgeLoadedCallback implements ValueCallback {
    public final BridgeLoadTask owner;

    public BridgeLoadedCallback(BridgeLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onReceiveValue(Object value) {
        handleBridgeLoaded((Boolean)value);
    }



    public void handleBridgeLoaded(Boolean val) {

        // val is unboxed here; BoolResultCallback always passes a non-null value. Clearing
        // timersEnabled makes the next true result send enableTimers again after a page reload.
        if(!val) {
            owner.owner.injectBridgeScripts();
            owner.owner.timersEnabled = false;
        } else {
            // The old flag is read before it is overwritten below, so the broadcast and channel
            // setup happen only on a change from false to true.
            if(!owner.owner.bridgeLoaded) {
                BroadcastRegistry.getInstance().broadcast("walkme.sdk.BUS_KEY_JS_BRIDGE_LOADED",null);
                owner.owner.recreateMessageChannel();
            }
        }

        owner.owner.bridgeLoaded = val;
        //only if view is still attached to a window run javascript functions
        if(owner.owner.webViewRef == null || owner.owner.webViewRef.get() == null ||
                !ViewGeometry.isViewAttached((View) owner.owner.webViewRef.get())) {
            // Quitting the worker nulls taskQueue and bridgeRunnable, so the repost at the end is
            // skipped and polling stops.
            owner.owner.tearDownWorker();
            owner.owner.sendKillBridge();
            return;
        }

        if(!owner.owner.timersEnabled && val) {
            owner.owner.enableTimers();

            //mirror the SDK debug setting in the js logger
            owner.owner.callJsFunction("enableLogging", SdkLogger.isDebugEnabled(), null);
        }

        // Reposting the stored runnable is what makes this a loop. After teardown both fields are
        // null, so the loop ends.
        if(owner.owner.taskQueue != null && owner.owner.bridgeRunnable != null) {
            owner.owner.taskQueue.postDelayed(owner.owner.bridgeRunnable, 1000);//check again in 1 sec
        }

    }
}
