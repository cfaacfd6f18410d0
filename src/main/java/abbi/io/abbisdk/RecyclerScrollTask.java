/*
 * Runnable that may first collapse an app bar and then smooth-scrolls a RecyclerView to a stored
 * position. A collapse is tried only when the recycler's direct parent is a CoordinatorLayout and
 * its CoordinatorLayout layout params carry a behavior. The app bar is looked up among that
 * parent's direct children. The collapse goes through ViewFinder.collapseAppBar, which queues it
 * on the main looper, so it runs after this task has already started the scroll.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;

import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public class RecyclerScrollTask implements Runnable {

    public final RecyclerView recyclerView;
    public final int targetPosition;

    public RecyclerScrollTask(RecyclerView recyclerView, int targetPosition) {
        this.recyclerView = recyclerView;
        this.targetPosition = targetPosition;
    }

    @Override
    public void run() {
        try {
            // The inner catch keeps a failure in the app bar lookup from skipping the scroll
            // below; the outer catch logs any Throwable thrown by the scroll itself.
            try {
                if (recyclerView.getLayoutParams() instanceof CoordinatorLayout.LayoutParams && ((CoordinatorLayout.LayoutParams) recyclerView.getLayoutParams()).getBehavior() != null && recyclerView.getParent() instanceof CoordinatorLayout) {
                    Object obj = ViewFinder.findAppBarLayout((ViewGroup) recyclerView.getParent());
                    if (obj instanceof AppBarLayout) {
                        ViewFinder.collapseAppBar(obj);
                    }
                }
            } catch (Exception e) {
                SdkLogger.error(LogCategory.FIND_ELEMENT, "failed to scroll recycler view " + e.getMessage());
            }
            recyclerView.smoothScrollToPosition(targetPosition);
        } catch (Throwable e) {
            SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
        }
    }
}
