/*
 * Tracks the element the user is selecting and moves the selection outward. For native views,
 * depth is how many parent levels to climb above the tapped view. For a WebView, steps caches
 * element descriptors from the JS bridge, depth indexes into that cache, and the bridge is asked
 * for a parent when the cache runs out. anchorDepth marks where the walk hit a root or a step was
 * prepared as not addable, and -1 means no such point yet. startAtPoint sets the target and reset
 * clears all of this state.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import abbi.io.abbisdk.jsbridge.WebViewJsBridge;

/**
 * Holds the currently targeted view and walks up its hierarchy, or through
 * web element descriptors when the target is a {@link WebView}.
 *
 * <p>Notifies a {@link NavigatorListener} of the element to highlight.</p>
 */
public class ElementNavigator {

    public NavigatorListener listener;
    /**
     * Weak, so holding the target here does not keep a detached view alive.
     */
    public WeakReference viewRef;

    public ElementDescription stepState;
    public int depth = 0;
    /**
     * Web element descriptors in walk order; the descriptor at index n is the one shown at depth
     * n.
     */
    public List steps;
    public int anchorDepth = -1;
    public ElementNavigator(NavigatorListener listener) {
        this.listener = listener;
        steps = new ArrayList<ElementDescriptor>();
    }

    public ElementDescription getStepState() {
        return stepState;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Traverses the view hierarchy upward from the current target by {@code depth}
     * levels. For {@link WebView} targets, returns the WebView itself.
     * Optionally notifies the current {@link NavigatorListener}.
     *
     * @param notify whether to invoke the listener
     * @return the resolved ancestor view, or {@code null} on failure
     */
    public final View findTargetView(boolean notify) {
        // Example: depth 2 from a button inside a LinearLayout inside a FrameLayout returns the
        // FrameLayout. A missing parent before depth levels are climbed returns null.
        View view = viewRef != null ? (View) viewRef.get() : null;
        if (view != null && !(view instanceof WebView)) {
            try {
                for (int i = 0; i < depth; i++) {
                    if (view != null && view.getParent() != null) {
                        view = (View) view.getParent();
                    } else {
                        return null;
                    }
                }
            } catch (Exception e) {
                // A parent that is not a View fails the cast and lands here, leaving view at the
                // last View reached.
                SdkLogger.error(e.getMessage());
            }
            // A view with no parent, or a parent that is not a View, is the top of the hierarchy,
            // so the current depth becomes the anchor.
            if (!(view.getParent() != null && view.getParent() instanceof View)) {
                anchorDepth = depth;
            }
        }
        // Notifies even when view is null or is an unchanged WebView.
        if (notify) {
            listener.onHighlight(new WeakReference(view), null, true);
        }
        return view;
    }

    /**
     * Targets the given view; for a WebView the element at the point is looked up
     * through the JS bridge.
     */
    public void startAtPoint(WeakReference view, final int x, final int y, final boolean isAddStep) {
        // A new target restarts both depth and anchor.
        viewRef = view;
        depth = 0;
        anchorDepth = -1;

        try {
            if (view.get() instanceof WebView) {
                // The point is shifted by the location ViewGeometry gives. For example, (300, 500)
                // with location (0, 200) queries (300, 300). The answer arrives later through
                // StepResultHandler.
                int[] location = ViewGeometry.getViewLocation(view);
                WebViewJsBridge.getInstance().describeElementAt(x - location[0], y - location[1], new StepResultHandler(this, isAddStep));
            } else {
                // A tapped view with no View parent is already the root, so the anchor is set to
                // 0.
                if (!(view.get() != null && ((View)view.get()).getParent() != null && ((View)view.get()).getParent() instanceof View)) {
                    anchorDepth = depth;
                }
                listener.onHighlight(viewRef, null, isAddStep);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the web descriptor at the current depth, or asks the bridge for one more parent when
     * depth has reached the cache size.
     */
    public final void showCurrentStep() {
        // Skips only when a target was set and its weak reference has since been cleared.
        if (viewRef == null || viewRef.get() != null) {
            // Example: with 2 cached descriptors, depth 2 triggers a bridge request, and
            // NavigatorStepAdapter appends the reply as index 2.
            if (depth < steps.size()) {
                ElementDescriptor crumb = (ElementDescriptor) steps.get(depth);
                // Past the anchor this passes false, so prepareStep moves the anchor to the
                // current depth.
                prepareStep(crumb, anchorDepth == -1 || depth < anchorDepth);
                RectF frame = crumb.getFrame();
                // Web highlights pass an empty view reference and the descriptor's frame instead.
                listener.onHighlight(new WeakReference(null), frame, true);
            } else {
                NavigatorStepAdapter adapter = new NavigatorStepAdapter(this);
                WebViewJsBridge.getInstance().findParentElement(adapter);
            }
        }
    }

    /**
     * Each call replaces stepState with a new description. The activity name is filled only when
     * an activity is current.
     */
    public void prepareStep(ElementDescriptor stepResult, boolean isAddStep) {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        stepState = new ElementDescription();
        stepState.setWebElementDescription(stepResult);
        if (activity != null) {
            stepState.setActivityName(activity.getClass().getCanonicalName());
        }
        String currentPath = EventManager.getInstance().getCurrentView();
        stepState.setScreen(currentPath);

        // A step that is not addable pins the anchor at the current depth.
        if (!isAddStep) {
            anchorDepth = depth;
        }
    }

    public View getCurrentView() {
        return findTargetView(false);
    }

    public boolean isBeforeAnchor() {
        return anchorDepth == -1 || depth < anchorDepth;
    }

    /**
     * Fails when the target is missing or cleared, when a WebView target has no prepared
     * description, or when the walk returns null.
     */
    public boolean resolveView() {
        if (viewRef == null || viewRef.get() == null || (viewRef.get() instanceof WebView && stepState == null)) {
            return false;
        }

        View view = findTargetView(false);
        if (view == null) {
            return false;
        }

        if (!(view instanceof WebView)) {
            try {
                // For native views this rebuilds stepState from the resolved ancestor and replaces
                // any earlier description.
                stepState = ViewInfoUtil.buildViewInfo(view, true);
            }
            catch (Exception e) {
                SdkLogger.error(e.toString());
                return false;
            }
        }
        return true;
    }

    public void previousStep() {
        --depth;
        // Web mode is chosen only when stepState holds a web element description. Otherwise the
        // native walk is rerun with notification.
        if (stepState == null || !stepState.hasWebElementDescription()) {
            findTargetView(true);
        } else {
            showCurrentStep();
        }
    }

    public void nextStep() {
        ++depth;
        // Same choice of mode as previousStep, one level further out.
        if (stepState == null || !stepState.hasWebElementDescription()) {
            findTargetView(true);
        } else {
            showCurrentStep();
        }
    }

    public void reset() {
        viewRef = null;
        stepState = null;
        depth = 0;
        anchorDepth = -1;
        // The cache is cleared rather than replaced, so the list object stays the same.
        steps.clear();
    }
}
