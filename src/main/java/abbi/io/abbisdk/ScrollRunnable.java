/*
 * Runnable posted to the main thread that scrolls a RecyclerView by the fixed relative pixel
 * offsets dx and dy; failures are logged rather than thrown.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollRunnable implements Runnable {

    public final RecyclerView recyclerView;
    public final int dx;
    public final int dy;

    public ScrollRunnable(RecyclerView recyclerView, int dx, int dy) {
        this.recyclerView = recyclerView;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public void run() {
        try {
            recyclerView.scrollBy(dx, dy);
        } catch (Exception e) {
            SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
        }

    }
}
