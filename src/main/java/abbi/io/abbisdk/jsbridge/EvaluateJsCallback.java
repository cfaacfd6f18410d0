package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.WalkMeLogger;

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

        WalkMeLogger.debug(task.functionName + " = " + result);
        if(task.callback != null)
            task.callback.onReceiveValue(result);
    }
}
