/*
 * Captures the elements a user picks while the capture overlay is active and reports them to the
 * CaptureOverlayListener. A touch on a native view becomes a WalkthroughElement at once. A touch
 * on a WebView only switches on click capture in the shared WebViewJsBridge, whose later onClick
 * callback records the web element. Each captured step is appended to hybridSteps and, unless the
 * SDK's screenshot mode is "off", gets a screenshot stored under its 1-based position. On the
 * onStepClicked path a spotlight overlay is drawn over the element; a touch inside its bounds
 * removes the overlay and calls the listener's onComplete.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.ClickListener;
import abbi.io.abbisdk.jsbridge.WMJsBridgeInterface;
import abbi.io.abbisdk.jsbridge.WebViewJsBridge;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class MappedViewHandler extends WalkMeOverlay2 implements TouchInterceptor, View.OnTouchListener, ClickListener {
    /**
     * Parent the spotlight overlay was added to, set in showOverlay. It is held weakly so the
     * handler does not keep a destroyed screen's views reachable.
     */
    public WeakReference<ViewGroup> viewGroupRef;
    public RelativeLayout overlayLayout2;
    public ViewHighlight boundsHelper;
    /**
     * Captured steps in capture order. A step's screenshot key is its 1-based index in this list,
     * as a string.
     */
    public final ArrayList<WalkthroughElement> hybridSteps = new ArrayList<>();
    /**
     * Non-null only while a WebView touch is waiting for the bridge to report the clicked web
     * element; a native-view touch resets it.
     */
    public WeakReference<WebView> webViewRef = null;
    public WeakReference<Activity> activityRef;
    public final HashMap<String, String> screenshots;

    public MappedViewHandler(CaptureOverlayListener listener) {
        super(listener);
        // The activity current at construction time. handleCaptureElement and
        // createOverlayLayoutParams fall back to ActivityTracker2's current activity once this
        // reference is cleared.
        this.activityRef = new WeakReference<>(ActivityTracker2.getInstance().getCurrentActivity());;
        screenshots = new HashMap<>();
    }

    /**
     * Static accessors through which ScreenshotTask and OverlayTouchListener reach this handler's
     * state.
     */
    public static HashMap<String, String> getScreenshots(MappedViewHandler handler) {
        return handler.screenshots;
    }

    public static ViewHighlight getBoundsHelper(MappedViewHandler handler) {
        return handler.boundsHelper;
    }

    public static void dismissOverlay(MappedViewHandler handler) {
        handler.removeOverlay();
    }

    @Override
    public void onComplete() {
        dismiss();
        if (this.listener != null)
            this.listener.onDataLoaded(this.hybridSteps, screenshots);
    }

    @Override
    public void onTargetTouched(int x, int y, View view) {
        handleCaptureElement(view, true);
    }

    /**
     * The activity comes from the WebView's context when that context is an Activity, otherwise
     * from the tracker. A step is stored only when the element has a web description and an
     * activity was found, but onStepReady is called in both cases. Any exception, including one
     * from a null webView, is logged and swallowed.
     */
    public final void handleHybridStep(ElementDescription element, WebView webView, boolean showOverlay) {
        if (element == null) return;

        try {
            Activity activity = (webView.getContext() instanceof Activity && webView.getContext() != null) ? (Activity) webView.getContext() : ActivityTracker2.getInstance().getCurrentActivity();
            ElementDescriptor webHit = element.getWebElementDescription();
            if (webHit != null && activity != null) {
                WalkthroughElement hybridStep = new WalkthroughElement(webView, activity, webHit, webHit.getType(), webHit.getLabel());
                hybridSteps.add(hybridStep);

                AppConfig sdkData = ActivityTracker2.getInstance().getSdkData();
                if (sdkData != null && !sdkData.getScreenshotMode().equals("off")) {
                    // Right after the add, size() is this step's position, so the third captured
                    // step's screenshot is stored under "3".
                    screenshots.put(Integer.toString(hybridSteps.size()), JsonParser.captureScreenshot(webHit.getFrame()));
                }

                if (showOverlay) {
                    showOverlay(webView, webHit.getFrame());
                }
            }

            if (this.listener != null) {
                this.listener.onStepReady(element, webView);
            }
        } catch (Exception e) {
            SdkLogger.error("Can't handle new hybrid step: " + e.getMessage());
        }
    }

    @Override
    public void onClick(ElementDescriptor descriptor) {
        if (descriptor != null && webViewRef != null && webViewRef.get() != null) {
            ElementDescription element = new ElementDescription();
            element.setWebElementDescription(descriptor);
            if (this.activityRef.get() != null)
                element.setActivityName(this.activityRef.get().getClass().getCanonicalName());
            element.setScreen(EventManager.getInstance().getCurrentView());

            handleHybridStep(element, webViewRef.get(), false);
        }
        unregisterJsBridge();
    }

    @Override
    public void onStepClicked(View view, ElementDescription element, int x, int y, boolean isMappedView) {
        if (view instanceof WebView) {
            handleHybridStep(element, (WebView) view, true);
        } else {
            SdkLogger.warn("onMappedViewTouch() current activity returned null.");
            handleCaptureElement(view, true);
            RectF bounds = null;
            showOverlay(view, bounds);
        }
    }

    public final void showOverlay(View view, RectF rect) {
        // Stops any pending web click capture before an overlay appears; without a current
        // activity, nothing is drawn.
        unregisterJsBridge();
        Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        if (currentActivity == null) return;
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        if (rect == null) {
            this.boundsHelper = new ViewHighlight(currentActivity, view);
        } else {
            this.boundsHelper = new ViewHighlight(currentActivity, view, rect);
        }
        SpotlightDrawable spotlightDrawable = new SpotlightDrawable(this.boundsHelper);
        overlayLayout2 = new RelativeLayout(currentActivity);
        overlayLayout2.setTag("WALKME_VIEW");
        // Must be set before createOverlayLayoutParams, which sizes the overlay from this same
        // parent.
        this.viewGroupRef = new WeakReference<>(ViewUtils.getRootView());
        overlayLayout2.setLayoutParams(createOverlayLayoutParams());
        ViewUtils.applyBackground(overlayLayout2, spotlightDrawable);
        // Taps inside the highlight bounds close the overlay through OverlayTouchListener.
        overlayLayout2.setOnTouchListener(new OverlayTouchListener(this));
        if (this.viewGroupRef.get() != null) {
            this.viewGroupRef.get().addView(overlayLayout2);
        }
    }

    /**
     * When isWebView is true, a WalkthroughElement is appended and, unless screenshots are off,
     * its screenshot is taken synchronously. When false, only the listener is notified, which is
     * how onMappedViewTouch uses it after adding the step and queuing the screenshot itself.
     * Either way the listener receives a null ElementDescription.
     */
    public final void handleCaptureElement(View view, boolean isWebView) {
        Activity currentActivity;
        if (this.activityRef.get() != null) {
            currentActivity = this.activityRef.get();
        } else {
            currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        }
        if (currentActivity == null) return;
        try {
            if(isWebView) {
                WalkthroughElement step = new WalkthroughElement(view, currentActivity);
                hybridSteps.add(step);

                AppConfig sdkData = ActivityTracker2.getInstance().getSdkData();
                if (sdkData != null && !sdkData.getScreenshotMode().equals("off")) {
                    screenshots.put(Integer.toString(hybridSteps.size()), JsonParser.captureScreenshot(ViewUtils.getViewFrame(view)));
                }
            }

            if (this.listener != null) {
                this.listener.onStepReady(null, view);
            }

        } catch (Exception e) {
            SdkLogger.error("handleCaptureElement#onMappedViewTouch() json exception while trying to parse ViewToJson. error: %s", e.getMessage());
        }
    }

    @Override
    public boolean onMappedViewTouch(View view, int x, int y, boolean b) {
        Integer updatedTagBefore = (Integer) view.getTag(touchTagKey);
        if (updatedTagBefore != null && updatedTagBefore > 0) {
            if (updatedTagBefore == 2 || ViewUtils.isInDialogFragment(view.getRootView())) {
                show(x, y, view, true);
                return true;
            }
        }
        Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            SdkLogger.warn("onMappedViewTouch() current activity returned null.");
            return false;
        }
        if (view instanceof WebView) {
            webViewRef = new WeakReference<>((WebView) view);
            registerJsBridge();
            return false;
        }
        webViewRef = null;
        try {
            WalkthroughElement step = new WalkthroughElement(view, currentActivity);
            hybridSteps.add(step);

            final RectF rect = ViewUtils.getViewFrame(view);
            // The key is fixed before the post, so a screenshot taken later on the main looper
            // still lands under this step's position. For example, the second step's image goes
            // under "2" even if more steps are added in the meantime.
            String number = Integer.toString(hybridSteps.size());
            AppConfig sdkData = ActivityTracker2.getInstance().getSdkData();
            if (sdkData != null && !sdkData.getScreenshotMode().equals("off")) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new ScreenshotTask(this, number, rect));
            }
            handleCaptureElement(view, false);
        } catch (Exception e) {
            SdkLogger.error("message: " + e.getMessage());
        }
        return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onShow() {
        super.onShow();
        CaptureViewsMapper.getInstance().addListener(this);
    }

    @Override
    public void onHide() {
        // Undoes onShow and any capture in progress: it detaches the overlay without notifying the
        // listener, dismisses, stops web click capture and unsubscribes from CaptureViewsMapper.
        super.onHide();
        removeOverlayFromParent();
        dismiss();
        unregisterJsBridge();
        CaptureViewsMapper.getInstance().removeListener(this);
    }

    /**
     * Unlike removeOverlayFromParent, this also calls the listener's onComplete. It is reached
     * from OverlayTouchListener when the highlighted area is tapped.
     */
    public final void removeOverlay() {
        if (viewGroupRef != null && viewGroupRef.get() != null) {
            viewGroupRef.get().removeView(overlayLayout2);
        }
        if (this.listener != null) {
            this.listener.onComplete();
        }
    }

    public final void removeOverlayFromParent() {
        if (viewGroupRef != null && viewGroupRef.get() != null && this.overlayLayout2 != null) {
            viewGroupRef.get().removeView(overlayLayout2);
        }
    }

    /**
     * Gives the overlay the parent's full width and height. When JsonParser.hasStatusBar reports a
     * status bar, the overlay is offset by a top margin equal to that bar's height.
     */
    public final ViewGroup.LayoutParams createOverlayLayoutParams() {
        Activity currentActivity;
        if (this.activityRef.get() != null) {
            currentActivity = this.activityRef.get();
        } else {
            currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        }
        View contentView = ViewUtils.getRootView();
        boolean isNavigation = JsonParser.hasStatusBar(currentActivity);
        ViewGroup parent;
        if (this.viewGroupRef != null && this.viewGroupRef.get() != null) {
            parent = (ViewGroup) this.viewGroupRef.get();
        } else {
            parent = ViewUtils.getRootView();
        }
        if (parent == null) {
            parent = (ViewGroup) contentView;
        }
        Point viewSize = ViewUtils.getViewSize(parent);
        int statusBarHeight = isNavigation ? ViewUtils.getStatusBarHeight(currentActivity) : 0;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewSize.x, viewSize.y);
        boolean isFrameLayout = parent instanceof FrameLayout;
        params.topMargin = statusBarHeight;
        return params;
    }

    public final void registerJsBridge() {
        WebViewJsBridge.getInstance().addClickListener(this);
        WebViewJsBridge.getInstance().setCaptureClicks(true);
    }

    public final void unregisterJsBridge() {
        // Capture is switched off before the listener is removed. onClick, showOverlay and onHide
        // all call this method.
        WebViewJsBridge.getInstance().setCaptureClicks(false);
        WebViewJsBridge.getInstance().removeClickListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
