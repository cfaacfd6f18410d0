/*
 * Runs on the main thread to tag one view for the mapper. It stores the scan type under the dialog
 * tag and, when there was one, the view's previous touch listener under the touch tag, then
 * attaches the mapper as touch listener. A view collected before the task runs is skipped.
 */
package abbi.io.abbisdk;

import android.view.View;

import java.lang.ref.WeakReference;

public class TagViewTask implements Runnable {
    public final CaptureViewsMapper mapper;
    public final WeakReference<View> viewRef;
    public final int position;
    public final View.OnTouchListener listener;

    public TagViewTask(CaptureViewsMapper mapper, WeakReference<View> viewRef, int position, View.OnTouchListener listener) {
        this.mapper = mapper;
        this.viewRef = viewRef;
        this.position = position;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            if (viewRef.get() != null) {
                //save the dialog status, and save any previous OnTouchListener for pass through
                viewRef.get().setTag(CaptureViewsMapper.getDialogTagId(mapper), position);
                if (listener != null) {
                    viewRef.get().setTag(CaptureViewsMapper.getTouchTagId(mapper), listener);
                }

                ViewUtils.attachTouchListener(viewRef.get(), mapper);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
