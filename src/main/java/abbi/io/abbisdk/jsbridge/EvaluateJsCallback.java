/*
 * Receives the evaluated result of an EvaluateJsTask, logs it with the function name and passes
 * the raw string on to the task's callback, if there is one.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.SdkLogger;

import android.webkit.ValueCallback;

public class EvaluateJsCallback implements ValueCallback {
    public final EvaluateJsTask task;

    public EvaluateJsCallback(EvaluateJsTask task) {
        this.task = task;
    }

    @Override
    public void onReceiveValue(Object value) {
        handleEvalResult((String)value);
    }

    public void handleEvalResult(String result) {

        SdkLogger.debug(task.functionName + " = " + result);
        if(task.callback != null)
            task.callback.onReceiveValue(result);
    }
}
