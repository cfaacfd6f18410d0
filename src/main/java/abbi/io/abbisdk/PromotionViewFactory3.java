/*
 * Builds the overlay views for a promotion and attaches them to the window of the current
 * activity. createViews picks a parent view group, either the activity root or the root of a
 * walkthrough step's screen view. It then sizes and offsets layout params for tablets,
 * non-activity windows and shown dialogs, creates the view matching the promotion class, raises
 * its elevation above the parent's children and adds it there. Extra views, such as a masked
 * background, go into a lower window of the root view stack. setupAccessibility hides the host
 * content from TalkBack and schedules a delayed focus event on the promotion view.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionClass;
import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the views of a promotion and attaches them to the current window.
 */
public abstract class PromotionViewFactory3 {

    /**
     * Returns null when the promotion has no class, there is no current activity or the class has
     * no case below. Otherwise it returns the created views, which can be an empty list for a
     * walkthrough without a current step.
     */
    public static List<OverlayView> createViews(WMPromotionObject promotion, CtaListener listener, Callback wtChangeListener) {
        PromotionClass promotionClass = promotion.getCls();
        if (promotionClass == null) {
            SdkLogger.error("Promotion has no type, can't create new instance of promotion view");
            return null;
        }

        ActivityTracker2 tracker = ActivityTracker2.getInstance();

        Activity activity = tracker.getCurrentActivity();
        if (activity == null) {
            return null;
        }

        // The root views of all windows. More than one is treated as another window on top of the
        // activity, and the second-to-last entry parents the extra views.
        List<View> viewStack = ViewUtils.getRootViews();
        ViewGroup target;

        //determine parent for the generated view
        View current = ViewUtils.findRootView(activity, true);
        View baseNode = null;
        // For a walkthrough whose current step is a walkthrough step, the view of the step's
        // screen context becomes baseNode. Its root replaces the activity root, so the overlay
        // lands in the window that shows the step's view.
        if ((promotionClass == PromotionClass.WALKTHROUGH || promotionClass == PromotionClass.SWT)) {
            final PromotionFlow wt = (PromotionFlow) promotion;
            if (wt.isCurrentStepWT()) {
                if (wt.getScreenContext() != null && wt.getScreenContext().getView() != null) {
                    baseNode = wt.getScreenContext().getView();
                    current = wt.getScreenContext().getView().getRootView();
                }
            }
        }

        // Falls back to the activity when no root view was found; target is then null too, and no
        // view is added to it.
        Context context = current != null ? current.getContext() : activity;

        boolean isTablet = ViewHelper.isTablet(activity);
        // isTabletMode mirrors ViewUtils.isDialogShown(). When it is true, the block below sizes
        // the overlay from the target and resets topOffset to 0, overriding the earlier offsets.
        boolean isTabletMode = ViewUtils.isDialogShown();
        target = current != null ? ViewUtils.findViewGroup(current) : null;
        Point size = ViewUtils.getViewSize(target);
        int topOffset = 0;
        int leftOffset = 0;
        // offset below the status bar on tablets
        if (isTablet) {
            // For example, a 72 px status bar gives a top margin of 72, unless a later branch
            // replaces it.
            topOffset = ViewUtils.getStatusBarHeight(activity);
        }
        // in case we display dialog etc
        if (!isTabletMode && viewStack.size() > 1 && target != null && !(target.getContext() instanceof Activity)) {
            Rect windowBounds = ViewGeometry.getWindowVisibleFrame(target);
            size.x = windowBounds.width();
            size.y = windowBounds.height();
            topOffset = windowBounds.top;
        }

        if (isTabletMode) {
            // move up from the root of the step's view to the parent of its container
            if (baseNode != null && target == baseNode.getRootView()) {
                View container = ViewUtils.getTopViewBeforeDecor(baseNode);
                if (container != null && container.getParent() instanceof ViewGroup) {
                    target = (ViewGroup) container.getParent();
                }
            }
            if (target != null) {
                size.x = target.getWidth();
                size.y = target.getHeight();
            }
            topOffset = 0;
        }

        boolean isFrameLayout = target instanceof FrameLayout;
        // Decor views are recognized by class name, and only for them is the left inset applied as
        // the left margin.
        boolean isDecorView = target != null && target.getClass().getName().contains("DecorView");
        if (isDecorView) {
            leftOffset = ViewUtils.getLeftInset((Context) activity);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.x, size.y);
        params.topMargin = topOffset;
        params.leftMargin = leftOffset;

        List<OverlayView> promotionViews = new ArrayList<>();

        OverlayView promotionView = null;
        // Each case creates one main view. PROMOTION and NATIVE_SURVEY also get accessibility
        // setup when a target exists.
        switch (promotionClass) {
            case PROMOTION:
                promotionView = new PromotionView2(context, params, promotion, listener);
                promotionViews.add(promotionView);
                if (target != null) {
                    setupAccessibility(target, promotionView, promotion);
                }
                break;
            case LAUNCHER:
                promotionView = new PromotionView5(context, params, promotion, listener);
                promotionViews.add(promotionView);
                break;
            case SURVEY:
                promotionView = new PromotionView7(context, params, promotion, listener);
                promotionViews.add(promotionView);
                break;
            case NATIVE_SURVEY:
                promotionView = new PromotionView6(context, params, promotion, listener);
                promotionViews.add(promotionView);
                if (target != null) {
                    setupAccessibility(target, promotionView, promotion);
                }
                break;
            case WALKTHROUGH:
            case SWT:
                final PromotionFlow wt = (PromotionFlow) promotion;
                final PromotionStep step = wt.getCurrentStep();

                if (step != null) {
                    if (promotion.isCurrentStepWT()) {
                        // A walkthrough step uses a tooltip view when the step enables tooltips
                        // and a PromotionView4 otherwise. A step that is not a walkthrough step
                        // gets a PromotionView2 built from the step itself.
                        promotionView = step.isTooltipEnabled() ? new TooltipComponentView(context, params, promotion, listener) : new PromotionView4(context, params, promotion, listener);
                    } else {
                        promotionView = new PromotionView2(context, params, step, listener);
                    }
                    promotionView.setListener(wtChangeListener);
                    if (isTabletMode) {
                        // Elevation 100 is a starting value in dialog mode; the block after the
                        // switch still raises it when a child of the target sits higher.
                        ViewCompat.setElevation(promotionView, 100);
                    }
                    promotionViews.add(promotionView);
                }

                // In dialog mode with more than one window, a walkthrough step also gets a
                // full-screen background view. It is kept only when its background is masked, and
                // it is then attached as an extra view below.
                if (isTabletMode && promotion.isCurrentStepWT() && viewStack.size() > 1) {
                    Point screenSize = ViewUtils.getScreenSize();

                    RelativeLayout.LayoutParams background = new RelativeLayout.LayoutParams(screenSize.x, screenSize.y);
                    if (isTablet) {
                        background.topMargin = ViewUtils.getStatusBarHeight(activity);
                    }

                    PromotionView backgroundView = new PromotionView(context, promotion, background);
                    if (backgroundView.isBackgroundMasked()) {
                        promotionViews.add(backgroundView);
                    }
                }

                break;
            default:
                return null;
        }

        if (target != null && promotionView != null) {
            float maxElevation = ViewGeometry.getMaxElevation(target);
            // Elevation only ever rises here. With a highest child at 8, a view at 0 becomes 9,
            // while a view at 100 keeps 100; the result is capped at Float.MAX_VALUE.
            if (maxElevation > ViewCompat.getElevation(promotionView)) {
                float elevation = maxElevation + 1;
                elevation = Math.min(elevation, Float.MAX_VALUE);
                ViewCompat.setElevation(promotionView, elevation);
            }
            target.addView(promotionView);
        }

        //add children
        if (promotionViews.size() > 1) {
            // j stays fixed, so every extra view goes into the root at index size minus 2, the
            // window below the topmost. With a single root, j is -1 and no extra view is attached.
            for (int i = 1, j = viewStack.size() - 2; i < promotionViews.size(); i++) {
                OverlayView child = promotionViews.get(i);
                if (j >= 0) {
                    ViewGroup parent = ViewUtils.findViewGroup(viewStack.get(j));
                    if (parent == null) {
                        // When that root holds no view group, the activity's content view is used
                        // instead, if its decor view exists.
                        View decor = activity.getWindow().peekDecorView();
                        if (decor != null) {
                            parent = decor.findViewById(android.R.id.content);
                        }
                    }
                    if (parent != null) {
                        parent.addView(child);
                    }
                }
            }
        }
        return promotionViews;
    }

    /**
     * When TalkBack is enabled, hides the first child of the root from accessibility
     * and later sends a focus event to the promotion view.
     * @param target - The root view
     * @param promotionView - The promotion view
     * @param promotion - The promotion object
     */
    public static void setupAccessibility(ViewGroup target, OverlayView promotionView, WMPromotionObject promotion) {
        try {
            AppConfig sdkData = ActivityTracker2.getInstance().getSdkData();
            // Runs only when both the SDK config and the stored user status enable accessibility;
            // the status must equal "enabled".
            if (sdkData != null && sdkData.isAccessibilityEnabled() && UserData.getInstance().getAccessibilityStatus().equals("enabled")) {
                // Hides the target's first child and all its descendants from accessibility
                // services. A target without children throws here, and the catch below only logs
                // it.
                target.getChildAt(0).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

                Handler handler = new Handler(Looper.getMainLooper());
                // Posted 300 ms later on the main looper, so it runs after createViews has added
                // the view to the target.
                handler.postDelayed(new AccessibilityEventRunnable(promotionView, promotion), 300L);
            }
        } catch (Exception e) {
            SdkLogger.error("failed to setImportantForAccessibility " + e.getMessage());
        }
    }
}
