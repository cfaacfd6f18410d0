/*
 * Runnable that calls a reflected nested pre-scroll method on the main thread. The method is
 * invoked on the second constructor argument, with the third and fourth arguments, the view, dx 0,
 * dy 1000 and a fresh consumed array as parameters. Failures are only logged.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;

import android.view.View;

import java.lang.reflect.Method;

public class NestedScrollRunnable implements Runnable {

    public final Method scrollMethod;
    public final Object appBar;
    public final Object target;
    public final Object behavior;
    public final View view;

    public NestedScrollRunnable(Method scrollMethod, Object appBar, Object target, Object behavior, View view) {
        this.scrollMethod = scrollMethod;
        this.appBar = appBar;
        this.target = target;
        this.behavior = behavior;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            scrollMethod.invoke(appBar, target, behavior, view, 0, 1000, new int[2]);
        } catch (Throwable t) {
            SdkLogger.debug(LogCategory.FIND_ELEMENT, "handleAppBarLayoutCollapseUsingReflection Exception: " + t);
        }
    }
}
