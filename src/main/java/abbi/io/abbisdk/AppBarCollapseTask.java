/*
 * Runnable that collapses an app bar: run casts the stored object to AppBarLayout and calls
 * setExpanded(false), logging any Throwable, including a failed cast, instead of throwing it.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarCollapseTask implements Runnable {

    public final Object appBarLayout;

    public AppBarCollapseTask(Object appBarLayout) {
        this.appBarLayout = appBarLayout;
    }

    @Override
    public void run() {
        try {
            ((AppBarLayout) appBarLayout).setExpanded(false);
        } catch (Throwable e) {
            SdkLogger.error(LogCategory.FIND_ELEMENT, e.getMessage());
        }
    }
}
