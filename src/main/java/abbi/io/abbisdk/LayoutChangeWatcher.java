package abbi.io.abbisdk;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import java.lang.ref.WeakReference;

public class LayoutChangeWatcher implements View.OnLayoutChangeListener {
    /**
     * Held weakly, so the watcher does not keep the listener alive; notifications stop once the
     * listener is collected.
     */
    public WeakReference<LayoutListener> listenerRef;
    public Point lastSize;

    public LayoutChangeWatcher(TouchInterceptor touchInterceptor, LayoutListener layoutListener) {
        this.listenerRef = new WeakReference(layoutListener);
        CaptureViewsMapper.getInstance().addListener(touchInterceptor);
    }

    public void notifyLayoutChanged() {
        CaptureViewsMapper.getInstance().scheduleRefresh();
        if (this.listenerRef.get() != null) {
            ((LayoutListener)this.listenerRef.get()).onLayoutChanged();
        }

    }

    public void attach(Activity activity) {
        // The screen size is captured only on the first attach and reused afterwards.
        if (this.lastSize == null) {
            this.lastSize = ViewUtils.getScreenSize();
        }

        View decorView = ViewUtils.getDecorView(activity);
        if (decorView != null) {
            CaptureViewsMapper.getInstance().refreshNow();
            decorView.addOnLayoutChangeListener(this);
        }

    }

    public void detach(Activity activity) {
        View decorView = ViewUtils.getDecorView(activity);
        if (decorView != null) {
            decorView.removeOnLayoutChangeListener(this);
        }

    }

    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int oldWidth = oldRight - oldLeft;
        int oldHeight = oldBottom - oldTop;
        // change in size against the previous layout
        int newWidth = right - left - oldWidth;
        int newHeight = bottom - top - oldHeight;

        try {
            // Fires when either delta is zero, or when the deltas differ from the stored screen
            // size; e.g. a height-only change of 300px has a width delta of 0 and notifies.
            if (this.lastSize != null && (newWidth == 0 || newHeight == 0 || newWidth != this.lastSize.x || newHeight != this.lastSize.y)) {
                this.notifyLayoutChanged();
            }
        } catch (Exception ex) {
            SdkLogger.error("error: %s", new Object[]{ex.getMessage()});
        }

    }


}
