/*
 * Runnable that scrolls a scroll container to a descendant, computing the offset with
 * getRelativePoint when it runs so the current layout is used. Vertical containers move only on y
 * and horizontal ones only on x. Any other group is left alone, and errors are logged.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

public class ScrollToRunnable implements Runnable {

    public final View target;
    public final ViewGroup group;

    public ScrollToRunnable(ViewGroup group, View target) {
        this.group = group;
        this.target = target;
    }

    @Override
    public void run() {
        try {
            Point point = ElementFinder2.getRelativePoint(group, target);
            // NestedScrollView is not a ScrollView subclass, so it needs its own check.
            if(group instanceof ScrollView || group instanceof NestedScrollView) {
                group.scrollTo(0,point.y);
            } else if(group instanceof HorizontalScrollView) {
                group.scrollTo(point.x,0);
            }
        } catch (Exception e) {
            SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
        }
    }
}
