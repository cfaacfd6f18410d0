/*
 * Base for requests that must wait until something is ready: retry checks isReady once per second
 * and calls request as soon as it returns true.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public abstract class RetryableTask {
    public String[] endpoints;

    public JsonCallback callback;

    /**
     * With 120 retries one second apart, waiting ends after about two minutes, and retry then
     * stops without sending a request or calling the callback.
     */
    public int maxRetries = 120;
    public int retryCount = 0;

    public RetryableTask(String[] endpoints, JsonCallback callback) {
        this.endpoints = endpoints;
        this.callback = callback;
    }

    public void onSuccess() {
        if(callback != null) callback.onComplete();
    }

    public void onResult(JSONObject json) {
        if(callback != null && json != null) callback.onResult(json);
    }

    public void retry() {
        if(isReady()) request();
        else if(retryCount < maxRetries) {
            retryCount++;
            ThreadPools.executeParallelDelayed(new RetryRunnable(this),1000);
        }
    }

    public abstract void request();
    public abstract boolean isReady();
}
