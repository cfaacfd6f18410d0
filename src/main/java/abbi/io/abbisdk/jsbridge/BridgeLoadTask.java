/*
 * Runs one check of whether the page bridge is loaded, on the bridge's worker thread;
 * BridgeLoadedCallback handles the answer and may repost this task.
 */
package abbi.io.abbisdk.jsbridge;

public class BridgeLoadTask implements Runnable {
    public final WebViewJsBridge owner;

    public BridgeLoadTask(WebViewJsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.queryBridgeLoaded(new BridgeLoadedCallback(this));
    }
}
