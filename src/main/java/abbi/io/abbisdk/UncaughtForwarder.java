/*
 * Default thread handler set by installExceptionHandler; it passes every uncaught exception to the
 * tracker, which logs it and then hands it to the handler that was in place before.
 */
package abbi.io.abbisdk;

public class UncaughtForwarder implements Thread.UncaughtExceptionHandler {
    public final ActivityTracker2 manager;

    public UncaughtForwarder(ActivityTracker2 manager) {
        this.manager = manager;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ActivityTracker2.handleUncaughtExceptionFor(manager, thread, ex);
    }
}
