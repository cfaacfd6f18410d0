/*
 * Runs tasks on one named HandlerThread and recreates that thread when it is found dead before a
 * post. The constructor starts the thread and binds a Handler to its looper, and post and
 * postDelayed queue work through that Handler. With dedupe on, each accepted task is followed by
 * an empty marker message 999, so a burst of posts collapses into one pending task.
 */
package abbi.io.abbisdk;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundWorker {

    /**
     * Set only by the package-private constructor; when false no marker is sent and no task is
     * dropped as a duplicate.
     */
    private boolean dedupe = false;
    private HandlerThread thread;
    private Handler handler;
    private final String name;

    public BackgroundWorker(String name) {
        this.name = name;
        startThread();
    }

    BackgroundWorker(String name, boolean dedupe) {
        this(name);
        this.dedupe = dedupe;
    }

    public Handler getHandler()
    {
        return handler;
    }

    public void post(Runnable task) {

        try
        {
            // Null only when startThread failed, because it catches its own exception; the task is
            // then dropped without a log.
            if (thread == null || handler == null) {

                return;
            }

            if (!thread.isAlive()) {
                SdkLogger.warn("HandlerThread of '%s' was dead. recreating.", name);
                startThread();
            }

            // while the marker message 999 is still queued, further tasks are dropped
            if (dedupe && handler.hasMessages(999)) {
                return;
            }

            // Checked again because a restart in startThread can fail and leave a thread that is
            // not running.
            if (thread.isAlive()) {
                handler.post(task);
                if (dedupe) {
                    handler.sendEmptyMessage(999);
                }
            }

        } catch (Exception ex)
        {
            SdkLogger.error("failed to runOnWorkerThread " + ex.getMessage());
        }
    }

    /**
     * Same checks as post but without the try, so Handler exceptions reach the caller. The marker
     * is sent at once, not after the delay, so it blocks other posts only until the looper handles
     * it, not until the task runs.
     */
    public void postDelayed(Runnable task, int delay)
    {
        if (thread == null || handler == null) {

            return;
        }

        if (!thread.isAlive()) {
            SdkLogger.warn("HandlerThread of '%s' was dead. recreating.", name);
            startThread();
        }

        if (dedupe && handler.hasMessages(999)) {
            return;
        }

        handler.postDelayed(task, delay);
        if (dedupe) {
            handler.sendEmptyMessage(999);
        }
    }

    private void startThread() {

        try
        {
            thread = new HandlerThread(name);
            thread.start();
            // getLooper blocks until the new thread has made its looper, so the handler can take
            // posts as soon as this returns.
            handler = new Handler(thread.getLooper());

        } catch (Exception ex)
        {
            SdkLogger.error("failed to init " + ex.getMessage());
        }
    }

    public void quit() {

        try
        {
            if (thread != null) {

                // Both fields are kept, so a later post finds a dead thread and starts a new one.
                thread.quitSafely();
            }

        } catch (Exception ex)
        {
            SdkLogger.error(ex.getMessage());
        }
    }
}
