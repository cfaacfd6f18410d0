/*
 * Spotlight overlay that builds its tooltip from the promotion model's components, starts its
 * animation, and then keeps the tooltip placed around a target view or web element. The
 * constructor runs addViews, picks the animation from the model or else the flow, and calls show.
 * onGlobalLayout then runs on each layout pass of the tooltip child: it moves the tooltip into the
 * window, flips it to the other side of the target when they overlap, and unregisters once layout
 * is settled. Touches are split by whether they land inside the target, and frame or position
 * callbacks resize or refresh the overlay animator's mask.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.OverlayElement;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This overlay is used to display the tooltip with spotlight (mask view)
 */
public class PromotionView4 extends PromotionOverlayView implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Cleared by the first onGlobalLayout pass that reaches show, so later layout passes
     * never restart the overlay animation.
     */
    public boolean initialLayoutPending = true;

    /**
     * The accessibility delegate is attached only when a target view exists and the SDK config
     * enables accessibility; it lets an accessibility click on the target dismiss the overlay. A
     * translation Z of 1 lifts the overlay above siblings with lower Z. Failures in this block are
     * logged and leave the overlay shown.
     */
    public PromotionView4(Context context, RelativeLayout.LayoutParams layoutParams, WMPromotionObject promotion, CtaListener ctaListener) {
        super(context, layoutParams, promotion, ctaListener);
        PromotionFlow flow = (PromotionFlow) promotion;
        AppConfig appConfig;
        // addViews runs before the animation is picked, so the overlay and shadow children exist
        // when show runs.
        addViews(context);
        // The model's own animation wins; the flow's animation is used only when the model or its
        // animation is null.
        if (promotionModel != null && promotionModel.getAnimation() != null) {
            animationConfig = promotionModel.getAnimation();
        } else {
            animationConfig = flow.getAnimation();
        }
        show(animationConfig);

        try {
            appConfig = ActivityTracker2.getInstance().getSdkData();

            if (targetView != null && appConfig != null && appConfig.isAccessibilityEnabled()) {
                targetView.setAccessibilityDelegate(new PromotionAccessibilityDelegate((this)));
            }

            ViewCompat.setTranslationZ(this, 1.0F);

        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * The offsets are not used; the animator is only told to refresh its mask.
     */
    @Override
    public void onPositionChanged(int offsetX, int offsetY) {
        // Update the overlay with the new mask size.
        if (overlayAnimator != null) {
            overlayAnimator.refresh();
        }
    }

    /**
     * Web-element variant: the mask is resized to the rect reported for the element.
     */
    @Override
    public void onWebViewRectChanged(RectF rect) {
        // Update the overlay with the new mask size.
        if (overlayAnimator != null) {
            overlayAnimator.resize(rect);
        }
    }

    /**
     * Keeps a strong reference to its overlay so it can dismiss it on an accessibility click.
     */
    public class PromotionAccessibilityDelegate extends View.AccessibilityDelegate {

        public final PromotionView4 owner;

        public PromotionAccessibilityDelegate (PromotionView4 _owner) {
            super();
            owner = _owner;
        }

        @Override
        public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onPopulateAccessibilityEvent(host, event);
            // Only click events dismiss; all other events are populated as usual and ignored.
            if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                owner.dismissOverlay();
            }
        }
    }

    /**
     * A swipe follows the same inside/outside rules as a tap, with a null view; the consumed flag
     * is dropped.
     */
    @Override
    public void onSwipe(MotionEvent event) {
        onTouchDown(null, event); // using touch down to avoid duplicate code
    }

    @Override
    public void reportVisibility(boolean visible) {
        super.reportVisibility(visible);
    }

    /**
     * Returns true only when the touch is consumed. Inside the target, a highlight promotion
     * dismisses and consumes. Otherwise, if the flow state is ready or input is off, the overlay
     * is dismissed unless the ready state is an input; failing both, the keyboard opens for the
     * target view. These non-highlight cases return false, so the target still gets the touch.
     * Outside the target, the touch is consumed only when styleConfig is enabled, and hybrid
     * elements are cancelled first.
     */
    @Override
    public boolean onTouchDown(View view, MotionEvent event) {
        boolean handled = false;
        PromotionFlow flow = (PromotionFlow) promotion;
        // Reacting to touches in the gesture layer.
        if (isInsideTarget(event)) {
            if (promotionModel != null && promotionModel.isHighlight()) { // Don't treat a touch inside the rect as empty for highlight mode promo.
                dismissOverlay();
                handled = true;
            } else if (flow.isCurrentStateReady() || !inputEnabled) {
                // When it comes to input fields, don't dismiss if the touch is inside it.
                if (!flow.isCurrentStateReady() || flow.getCurrentState() == null || !flow.getCurrentState().isInput()) {
                    // If this isn't an input, dismiss the promotion.
                    dismissOverlay();
                }
            } else if (targetView != null) {
                showKeyboard(targetView);
            }
        } else if (flow.getCurrentStep() == null || flow.getCurrentStep().getElement() == null || !flow.getCurrentStep().getElement().isHybrid()) {
            handled = styleConfig != null && styleConfig.isEnabled();// never consume the event when isEnabled return false
        } else {
            // Touching outside the rect of a web element cancels the operation.
            this.onCancel();
            handled = styleConfig != null && styleConfig.isEnabled();// never consume the event when isEnabled return false
        }
        return handled;
    }

    /**
     * setup the views inside the promotion view
     */
    public final void addViews(Context context) {
        // Components whose canvas id has no canvas are skipped. A mask component applies its
        // parsed style to this view. Outside tablet mode, a promotion component creates the
        // tooltip child, registers onGlobalLayout on it, and adds the optional shadow before the
        // tooltip so the tooltip draws on top of it.
        try {
            if (promotionModel == null) return;
            List<OverlayElement> components = (List<OverlayElement>) promotionModel.getComponents();

            for (OverlayElement c : components) {
                int canvasId = c.getCanvasId();
                ComponentCanvas canvas = (ComponentCanvas) promotionModel.getCanvas().get(canvasId);
                if(canvas == null) {
                    continue;
                }
                ViewStyle style = ViewStyleParser.parseStyle(canvas.getStyle());

                switch (c.getType()) {
                    case COMPONENT_TYPE_MASK:
                        applyStyle(style);

                        break;
                    case COMPONENT_TYPE_PROMOTION:

                        if (!isTabletMode) {
                            childOverlay = createOverlay(context);
                            // Returning here leaves any later components unprocessed.
                            if (childOverlay == null) return;

                            // Held weakly; onGlobalLayout does nothing once this is cleared.
                            contextRef = new WeakReference<>(childOverlay);
                            childOverlay.getViewTreeObserver().addOnGlobalLayoutListener(this);
                            //shadow
                            try {
                                if (styleConfig != null && styleConfig.getShadow() != null) {
                                    shadowView = new FrameLayout(context);
                                    PromotionViewFactory.applyShadow(shadowView, layoutParams, styleConfig);
                                    // A failure here only loses the shadow; the tooltip is still
                                    // added below.
                                    this.addView(shadowView);
                                }
                            } catch (Exception e) {
                                SdkLogger.error("failed to add shadow " + e.getMessage());
                            }

                            this.addView(childOverlay);
                        }

                        break;
                }


            }

        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
    }

    /**
     * Pressing Enter on an input whose element enables next-on-enter marks editing as done and
     * dismisses. Any other editor action only sets skipNextHide.
     */
    @Override
    public void onEditorAction2(ElementDescriptor descriptor) {
        super.onEditorAction2(descriptor);

        // if the promotion is tied to an input element and the user has
        // completed it, dismiss the promotion
        if (bridgeSession != null && promotionModel != null && bridgeSession.isInput() && promotionModel.getElement() != null && promotionModel.getElement().isNextOnEnterClicked()) {
            // dismiss the promotion
            editorDone = true;
            dismissOverlay();
        } else {
            skipNextHide = true;
        }
    }

    /**
     * Resizes the mask to the new frame and stores the descriptor on the current state;
     * onGlobalLayout reads that frame as the target rect when the target is a WebView.
     */
    @Override
    public void onFrameChanged(ElementDescriptor descriptor) {
        super.onFrameChanged(descriptor);

        try {
            if (overlayAnimator != null) {
                overlayAnimator.resize(descriptor.getFrame());
            }
            ElementDescription elementDescription = ((PromotionFlow) promotion).getCurrentState();
            if (elementDescription != null) {
                elementDescription.setWebElementDescription(descriptor);
            }

        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
    }

    /**
     * listen to layout state change, check when the promotion view is ready to show on the screen
     */
    @Override
    public void onGlobalLayout() {
        // offset is the parent's top minus the top inset, or 0 when the parent does not sit below
        // the inset. For example, an inset of 24 with a parent top of 80 gives 56, and a parent
        // top of 20 gives 0.
        try {
            if (contextRef != null && contextRef.get() != null) {
                int offset = 0;
                Activity act = ActivityTracker2.getInstance().getCurrentActivity();
                if (act != null) {
                    offset = ViewUtils.getTopInset(act);
                    // Uses the parent when it is a View, otherwise the activity's content view.
                    final int windowTop = (getParent() instanceof View ? (View) getParent()
                            : act.getWindow().findViewById(Window.ID_ANDROID_CONTENT)).getTop();
                    if (windowTop > offset) {
                        offset = windowTop - offset;
                    } else {
                        offset = 0;
                    }
                }

                // the listener stays registered while the target is an input
                boolean removeListener = true;
                // Input targets are found through either the flow state or an EditText inside the
                // target view. A tooltip styled "bottom" is then set so its bottom meets the
                // visible window bottom plus offset. For example, a frame of 24..1000, a 200px
                // tooltip and offset 0 give y = 776.
                ElementDescription targetState = ((PromotionFlow) promotion).getCurrentState();

                if ((targetState != null && targetState.isInput())
                        || (targetView != null && ViewUtils.findChildOfType(EditText.class, targetView) != null)) {

                    ViewStyle vs = styleConfig;

                    if (vs != null && !TextUtils.isEmpty(vs.getImageSource()) && vs.getImageSource().equals("bottom")) {
                        View rootView = ((PromotionContainerView) contextRef.get()).getRootView();
                        // bring tooltip to the bottom
                        Rect windowRect = ViewGeometry.getWindowVisibleFrame(rootView);
                        ((PromotionContainerView) contextRef.get()).setY(windowRect.bottom - windowRect.top - ((PromotionContainerView) contextRef.get()).getHeight() + offset);
                    }
                    removeListener = false;
                }


                Rect overlayRect = new Rect();
                ((PromotionContainerView) contextRef.get()).getGlobalVisibleRect(overlayRect);

                // if overlay (x,y) less than top bar - take overlay to below it
                if (overlayRect.top < 0) {
                    ((PromotionContainerView) contextRef.get()).setY(offset);
                }

                // For a WebView target this is the element frame stored by onFrameChanged, and it
                // stays empty if none is stored. Other targets use their global visible rect, and
                // with no target the rect stays empty.
                Rect targetRect = new Rect();
                if (targetView != null){
                    if (targetView instanceof WebView) {
                        ElementDescription currentState = ((PromotionFlow) promotion).getCurrentState();
                        if (currentState != null) {
                            ElementDescriptor elementDescriptor = currentState.getWebElementDescription();
                            if (elementDescriptor != null) {
                                RectF rect = elementDescriptor.getFrame();
                                if (rect != null)
                                    targetRect = new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                            }
                        }
                    } else {
                        targetView.getGlobalVisibleRect(targetRect);
                    }
                }

                Rect windowRect = ViewGeometry.getWindowVisibleFrame(((PromotionContainerView) contextRef.get()).getRootView());

                // When neither side has room, no flip is tried below. For example, height 300,
                // offset 50, target 200..900 and window bottom 1000 give 350 > 200 and 1200 >
                // 1000, so false.
                boolean shouldTopPlace = true;
                // Check whether the overlay fits neither above nor below the target
                if ((overlayRect.height() + offset) > targetRect.top && (targetRect.bottom + overlayRect.height()) > windowRect.bottom) {
                    shouldTopPlace = false;

                }
                // keep the overlay rect inside the window
                if (overlayRect.left < 0) {
                    // Shifts the rect without changing its width; left -20 and right 180 become 0
                    // and 200.
                    int left = overlayRect.left;
                    overlayRect.left = 0;
                    overlayRect.right -= left;
                }
                if (overlayRect.top < 0) {
                    int top = overlayRect.top;
                    overlayRect.top = 0;
                    overlayRect.bottom -= top;
                }
                // The same shift from the right: with window right 1080, a rect of 1000..1200
                // becomes 880..1080.
                if (overlayRect.right > windowRect.right) {
                    int right = overlayRect.right;
                    overlayRect.right = windowRect.right;
                    overlayRect.left -= (right - windowRect.right);
                }
                if (overlayRect.bottom > windowRect.bottom) {
                    int bottom = overlayRect.bottom;
                    overlayRect.bottom = windowRect.bottom;
                    overlayRect.top -= (bottom - windowRect.bottom);
                }

                // A flip needs placement room, an overlap between the clamped tooltip rect and the
                // target, and an empty content description or a compareSpec result of 0. intersect
                // also shrinks overlayRect to the overlap. The new side is "top" when the image
                // source is set and not "top", and "bottom" otherwise. A fresh overlay is built
                // only to copy its layout params, and the listener stays registered so the next
                // pass checks again.
                int contentDescConfigVersion = 100;
                if (styleConfig != null
                        && shouldTopPlace
                        && overlayRect.intersect(targetRect)
                        && (TextUtils.isEmpty(styleConfig.getContentDescription())
                        || 0 == JsonParser.compareSpec("y", styleConfig.getContentDescription(), contentDescConfigVersion)
                )
                ) {
                    String _position = "bottom";
                    // move the tooltip to the opposite side of the element
                    if (!TextUtils.isEmpty(styleConfig.getImageSource()) && !styleConfig.getImageSource().equals("top")) {
                        _position = "top";
                    }

                    styleConfig.setImageSource(_position);
                    styleConfig.setText(_position);
                    styleConfig.setTag(_position);
                    // re-create overlay
                    View tempOverlay = createOverlay(getContext());
                    if (tempOverlay != null) {
                        ((PromotionContainerView) contextRef.get()).setLayoutParams(tempOverlay.getLayoutParams());
                    }
                    removeListener = false;
                } else if (removeListener || (animationConfig != null && !AnimatorFactory.isNone(animationConfig))) {
                    if (initialLayoutPending) {
                        initialLayoutPending = false;
                        show(animationConfig);
                    }
                }

                // Unregistering ends repositioning; input targets and flips keep the listener
                // registered for the next pass.
                if (removeListener) {
                    ((PromotionContainerView) contextRef.get()).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
