/*
 * Performs one background scan: it resets the mapper's scanning flag, maps the current activity's
 * root hierarchy and any popup root, then reports through EventManager whether a web view was met.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class MapViewsTask implements Runnable {
    public final CaptureViewsMapper mapper;
    public MapViewsTask(CaptureViewsMapper mapper) { this.mapper = mapper; }

    @Override
    public void run() {
        try {
            // Reset first so the flag reflects only this scan.
            CaptureViewsMapper.setScanning(mapper, false);

            Activity current = ActivityTracker2.getInstance().getCurrentActivity();

            if (current != null && ViewUtils.isValidActivity(current)) {
                ViewGroup rootView = (ViewGroup) ViewUtils.findRootView(current, true);
                // identified root
                if (rootView != null) {
                    // Dialog tag: 0 for a full-screen root, 1 for a small one (maybe a dialog), 2 for popup views.
                    int type = 0;
                    // A small root is treated as a possible dialog; the type reaches each tagged
                    // view's dialog tag.
                    if (ViewUtils.isSmallView(rootView)) {
                        type = 1;
                    }

                    //traverse the hierarchy.
                    CaptureViewsMapper.mapChildrenOf(mapper, new WeakReference<>(rootView), type);

                    // The popup root is mapped separately with type 2.
                    View popupView = ViewUtils.findDialogRoot();

                    if (popupView instanceof ViewGroup) {
                        CaptureViewsMapper.mapChildrenOf(mapper, new WeakReference<>((ViewGroup) popupView), 2);
                    }

                    // Reached only when a root view was found.
                    EventManager.getInstance().setIsViewUpdating(CaptureViewsMapper.isScanning(mapper));
                }
            }

        } catch (Exception e) {
            SdkLogger.error("error: %s", e.getMessage());
        }
    }
}
