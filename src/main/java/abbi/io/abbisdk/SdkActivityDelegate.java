/*
 * Window-callback hook that turns user input into SDK events. Touches go to the promotion registry
 * and a slop tracker. Mapped-view touches report tab or list transitions and element interactions,
 * and back presses, panel preparation and focus gains report view transitions. A
 * LayoutChangeWatcher is attached on resume and detached on pause, and losing focus triggers its
 * layout notification. Back is consumed while power mode is active or a campaign view is shown.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

/**
 * Activity delegate that tracks touches, key events and window focus.
 */
public class SdkActivityDelegate extends WindowCallbackHook implements TouchInterceptor {

    /**
     * Fed every touch through trackTouch; its exceptions are logged, not thrown, so touch dispatch
     * continues.
     */
    public final TouchSlopTracker touchTracker = new TouchSlopTracker();
    public LayoutChangeWatcher lifecycleHelper;

    public SdkActivityDelegate(LayoutListener host) {
        super();
        lifecycleHelper = new LayoutChangeWatcher(this, host);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
    }

    public final void trackTouch(MotionEvent event) {
        try {
            touchTracker.onTouchEvent(event);
        } catch (Exception e) {
            SdkLogger.error("dispatchTouchEvent() exception at: %s", e.getMessage());
        }
    }

    @Override
    public boolean onMappedViewTouch(View view, int eventCode, int customData, boolean isSpecial) {
        SdkLogger.debug("on mapped view touch");

        // this handles with tabbed / list view
        WeakReference<View> viewRef = new WeakReference<>(view);
        try {
            if (viewRef.get() instanceof ViewPager) {
                //tab changed
                EventManager.getInstance().sendTabbedViewTransition(((ViewPager) viewRef.get()).getCurrentItem());
            }
            else if (viewRef.get() instanceof AdapterView) {
                //list/grid item selected
                EventManager.getInstance().sendListOrRecyclerViewTransition(((AdapterView) viewRef.get()).getSelectedItemPosition());
            }

            // Runs for every mapped view, after any tab or list transition has been sent.
            ElementStateManager.getInstance().onViewInteracted(viewRef, eventCode, customData);
        } catch (Exception e) {
            SdkLogger.error("onMappedViewTouch() exception at: %s", e.getMessage());
        }
        // Always false, so a mapped-view touch is never reported as handled.
        return false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);

        lifecycleHelper.attach(activity);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        ActivityTracker2 tracker = ActivityTracker2.getInstance();
        // Only the back key's release is handled here; the key-down and all other keys pass
        // straight to super.
        if (tracker.isStarted() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Power mode takes the back press before any transition is reported or broadcast.
            if (PowerModeManager.getInstance().isActive()) {
                // consume back while power mode is active
                PowerModeManager.getInstance().onBackPressed();
                return true;
            }

            // report transition:
            EventManager.getInstance().sendViewTransition();

            CampaignManager campaignManager = CampaignManager.getInstance();
            // While a campaign view is showing, the back press is broadcast and consumed, so the
            // window never sees the release.
            if (campaignManager.hasCurrentView()) {
                // broadcast the back press and consume the event
                BroadcastRegistry.getInstance().broadcast("walkme.sdk.BACK_BUTTON_PRESSED", null);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //propagate event
        PromotionRegistry2.getInstance().dispatchTouch(event);
        trackTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);

        this.lifecycleHelper.detach(activity);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (ActivityTracker2.getInstance().isStarted()) {
            EventManager.getInstance().sendViewTransition();
        }

        return super.onPreparePanel(featureId, view, menu);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        SdkLogger.debug("on window focus");
        // Losing focus only tells the watcher that the layout changed, and gaining focus reports a
        // view transition once tracking has started.
        if (!hasFocus) {
            lifecycleHelper.notifyLayoutChanged();
        } else {
            if (ActivityTracker2.getInstance().isStarted()) {
                EventManager.getInstance().sendViewTransition();
            }
        }

        // The registry learns of focus changes only while a current activity is tracked.
        if (ActivityTracker2.getInstance().getCurrentActivity() != null) {
            PromotionRegistry2.getInstance().dispatchWindowFocus(hasFocus);
        }
    }
}
