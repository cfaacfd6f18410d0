/*
 * Installs this mapper as the touch listener on the views of the current activity and of any popup
 * root, reports each ACTION_DOWN to the registered TouchInterceptor callbacks, then hands the
 * touch to whatever listener the view had before. Scans run on the "ViewsMapper" worker through
 * MapViewsTask, which calls mapChildren. mapChildren recurses into view groups and calls tagView
 * for every other child and for web views. tagView posts a TagViewTask to the main looper, which
 * stores the scan type and any previous listener as view tags and attaches the mapper. A bounded
 * queue of recent event keys stops one touch from being handled twice.
 */
package abbi.io.abbisdk;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import abbi.io.abbisdk.jsbridge.WebViewJsBridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Attaches itself as {@link View.OnTouchListener} to the views of the current screen, notifies
 * registered {@link TouchInterceptor} callbacks and passes touches on to the views' own listeners.
 * It also runs background scans that tag newly discovered views.
 */
public class CaptureViewsMapper implements View.OnTouchListener, ViewPager.OnPageChangeListener {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile CaptureViewsMapper instance;
    public static final Object lock = new Object();
    /**
     * Tag key under which TagViewTask stores the view's previous OnTouchListener, read back in
     * onTouch for pass-through.
     */
    public final int touchTagId = R.id.abbi_CaptureViewsMapperAndTouchListener_onTouch;
    /**
     * Tag key holding the scan type passed through mapChildren: 0 for a full-screen root, 1 for a
     * small root, 2 for a popup root.
     */
    public final int dialogTagId = R.id.abbi_CaptureViewsMapperAndTouchListener_onTouch_isOnDialog;

    /**
     * Listeners are held weakly, so a cleared entry stays in the list but is skipped when touches
     * are dispatched.
     */
    public ArrayList<WeakReference<TouchInterceptor>> listeners = new ArrayList<WeakReference<TouchInterceptor>>();

    /**
     * Holds at most 20 keys; when offer fails on a full queue, the oldest key is polled and the
     * new one offered again, so the 20 most recent keys remain.
     */
    public Queue<String> recentEvents = new ArrayBlockingQueue<String>(20);

    /**
     * Reset to false at the start of each MapViewsTask run and set to true when mapChildren meets
     * a WebView.
     */
    public volatile boolean scanning = false;

    public final BackgroundWorker worker = new BackgroundWorker("ViewsMapper");

    /**
     * Reads the volatile field once into a local and locks only when it is null; the second check
     * inside the lock keeps two racing threads from creating two instances.
     */
    public static CaptureViewsMapper getInstance() {
        CaptureViewsMapper localInstance = instance;
        if (localInstance == null) {
            synchronized (lock) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new CaptureViewsMapper();
                }
            }
        }

        return localInstance;
    }

    /**
     * Static pass-throughs used by the task classes to reach the mapper's members.
     */
    public static void triggerRefresh(CaptureViewsMapper mapper) {
        mapper.refreshAsync();
    }

    public static void mapChildrenOf(CaptureViewsMapper mapper, WeakReference<ViewGroup> parentRef, int position) {
        mapper.mapChildren(parentRef, position);
    }

    /**
     * Returns the value it was given, not the previous one.
     */
    public static boolean setScanning(CaptureViewsMapper mapper, boolean scanning) {
        mapper.scanning = scanning;
        return scanning;
    }

    public static boolean isScanning(CaptureViewsMapper mapper) {
        return mapper.scanning;
    }

    public static int getDialogTagId(CaptureViewsMapper mapper) {
        return mapper.dialogTagId;
    }

    public static int getTouchTagId(CaptureViewsMapper mapper) {
        return mapper.touchTagId;
    }

    /**
     * Builds a key from the view id (or toString() when the view has no id), event time and
     * action; id 42, time 1000 and ACTION_DOWN give "42_1000_0".
     */
    public final String eventKey(View view, MotionEvent event) {
        String id = view.getId() != View.NO_ID ? String.valueOf(view.getId()) : view.toString();
        return id + "_" + event.getEventTime() + "_" + event.getAction();
    }

    public void addListener(TouchInterceptor listener) {
        if (listener != null) {
            try {
                for (WeakReference<TouchInterceptor> weakListener : listeners) {
                    if (weakListener.get() != null && weakListener.get().equals(listener)) {
                        return;
                    }
                }

                listeners.add(new WeakReference<TouchInterceptor>(listener));
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Marks every event with this event time as ignored; onTouch then returns false for it on any
     * view. The key is added only when absent, and the oldest key is dropped when the queue is
     * full.
     */
    public void recordIgnored(MotionEvent event) {
        String ignoredKey = "IGNORE_" + event.getEventTime();
        if (!recentEvents.contains(ignoredKey) && !recentEvents.offer(ignoredKey)) {
            recentEvents.poll();
            recentEvents.offer(ignoredKey);
        }
    }

    /**
     * Skips views tagged with the marker string and views already using this mapper, so repeated
     * scans do not wrap the mapper around itself.
     */
    public final void tagView(View view, int position) {
        if (view != null && view.getTag() != null && view.getTag() instanceof String && view.getTag().equals("WALKME_VIEW")) {
            return;
        }
        // The existing listener is read before it is replaced so onTouch can forward touches to
        // it.
        View.OnTouchListener outsideTouchListener = ViewUtils.getTouchListener(view);
        if (outsideTouchListener != null && outsideTouchListener.equals(this)) {
            return;
        }
        final WeakReference<View> viewRef = new WeakReference<View>(view);
        // The view is held weakly so a queued task does not keep a removed view alive.
        new Handler(Looper.getMainLooper()).post(new TagViewTask(this, viewRef, position, outsideTouchListener));
    }

    /**
     * Each descendant gets the same position value. parentRef is re-read on every iteration, so a
     * collected parent ends the loop. An exception is caught inside the recursive call, which
     * stops only that subtree.
     */
    public final void mapChildren(WeakReference<ViewGroup> parentRef, int position) {
        try {
            if (parentRef.get() == null || (parentRef.get().getTag() != null && parentRef.get().getTag() instanceof String
                    && parentRef.get().getTag().equals("WALKME_VIEW"))) {

                return;
            }

            for (int i = 0; parentRef.get() != null && i < parentRef.get().getChildCount(); i++) {
                View child = parentRef.get().getChildAt(i);
                if (child instanceof ViewGroup) {
                    if (!(child instanceof WebView)) {
                        //regular viewGroup objects, map their children
                        if (child instanceof ViewPager) {
                            ((ViewPager) child).addOnPageChangeListener(this);
                        }
                        WeakReference<ViewGroup> childRef = new WeakReference<>((ViewGroup) child);
                        mapChildren(childRef, position);
                        continue;
                    } else {
                        // Web views are not recursed into. Instead they fall through to tagView,
                        // and the scanning flag records that one was on screen.
                        if (SdkConfig.isDebugMode()) {
                            WebViewJsBridge.getInstance().attachWebView((WebView) child);
                        }
                        //mark that a web view was found on screen
                        scanning = true;
                    }
                }
                tagView(child, position);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Refreshes at once; in debug mode a second scan runs on the worker 2000 ms later.
     */
    public void scheduleRefresh() {
        refreshAsync();
        //refresh again later, in case the view's content isn't there yet
        if (SdkConfig.isDebugMode()) {
            worker.postDelayed(new DelayedRefresh(this), 2000);
        }
    }

    /**
     * Removes the first entry whose referent equals the listener and returns at once, so iteration
     * does not go on over the modified list.
     */
    public void removeListener(TouchInterceptor listener) {
        if (listener != null) {
            try {
                for (WeakReference<TouchInterceptor> weakListener : listeners) {
                    if (weakListener.get() != null && weakListener.get().equals(listener)) {
                        listeners.remove(weakListener);
                        return;
                    }
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public void refreshNow() {
        refreshAsync();
    }

    /**
     * Every refresh path ends here, posting one MapViewsTask to the worker.
     */
    public final void refreshAsync() {
        worker.post(new MapViewsTask(this));
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        // still moving
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When a page settles to idle, a view transition is sent after 100 ms.
        if (state == ViewPager.SCROLL_STATE_IDLE) { // scrolling stopped
            ThreadPools.executeParallelDelayed(new PageSettledTask(this),100L);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // hard page selection move.
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean intercepted = false;
        Object outsideListener = null;
        try {
            outsideListener = v.getTag(touchTagId);
            String currentKey = eventKey(v, event);
            String ignoredKey = "IGNORE_" + event.getEventTime();
            // The same view, time and action were already seen, or the event was marked ignored:
            // the touch is neither reported nor forwarded.
            if (recentEvents.contains(currentKey) || recentEvents.contains(ignoredKey)) {
                return false;
            } else if (!recentEvents.offer(currentKey)) { //store event in case view has another instance of the listener.
                recentEvents.poll();
                recentEvents.offer(currentKey);
            }

            // Only ACTION_DOWN is reported. Each listener's result overwrites intercepted, so the
            // last live listener decides; true followed by false gives false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                for (WeakReference<TouchInterceptor> weakListener : listeners) {
                    try {
                        if (weakListener.get() != null) {
                            intercepted = weakListener.get().onMappedViewTouch(v, (int) event.getX(), (int) event.getY(), true);
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
            // On failure, forwarding is skipped and the current intercepted value is returned.
            return intercepted;
        }

        // An intercepted touch is consumed and the previous listener never sees it.
        try {
            //consume event in case it was intercepted
            if (intercepted) {
                return true;
            }

            //the view had its own touch listener, pass the event on to it
            if (outsideListener instanceof View.OnTouchListener && outsideListener != this) {
                // The check against this prevents endless recursion if the mapper itself was
                // stored as the previous listener.
                return ((View.OnTouchListener) outsideListener).onTouch(v, event);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }

        // Returning false lets the view's normal touch handling run.
        return false;
    }
}
