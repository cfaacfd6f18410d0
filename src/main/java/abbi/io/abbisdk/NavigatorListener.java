/*
 * Receives the element to highlight, as a view or a frame, and the end of navigation.
 */
package abbi.io.abbisdk;

import android.graphics.RectF;

import java.lang.ref.WeakReference;

public interface NavigatorListener {
    void onHighlight(WeakReference viewRef, RectF frame, boolean isAddStep);
    void onFinish();
}
