/*
 * Abstract overlay that shows one promotion step over a target view and follows that target on
 * screen. The constructor ties it to the target: it records the target's screen position, listens
 * for detach and pre-draw, tracks web elements through the JS bridge, registers with the registry,
 * and reads style, input, swipe and animation settings. Pre-draw callbacks compare the target's
 * position with lastLocation and send each layout shift to a subclass hook or to onTargetLost.
 * Detach and target loss post a ReportRunnable that calls reportAction 50 ms later. Input steps
 * take over the target EditText's listeners, and hide() puts them back and removes the
 * registrations.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.ElementListener;
import abbi.io.abbisdk.jsbridge.WebViewJsBridge;
import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONObject;

public abstract class PromotionOverlayView extends OverlayView implements View.OnTouchListener, TextView.OnEditorActionListener, KeyboardToggleListener, ViewTreeObserver.OnPreDrawListener, ElementListener, PromotionRegistry2.RegistryListener, SwipeListener {
    public WeakReference contextRef;
    /**
     * Created by BackgroundRunnable when a style is applied, and refreshed by onPreDraw after each
     * layout shift.
     */
    public SpotlightDrawable overlayAnimator;
    /**
     * The web element tracked through the JS bridge; it is non-null only for web steps and is
     * cleared in hide().
     */
    public ElementDescriptor bridgeSession;
    public WMPromotionObject promotion;
    public PromotionStep promotionModel;
    public View targetView;
    public ViewStyle styleConfig;
    public View.OnAttachStateChangeListener attachListener;
    public boolean inputEnabled;
    /**
     * Set by onEditorAction before it dismisses the overlay; FocusListener, onFocusOut and
     * onToggleSoftKeyboard check it so the step is not dismissed twice.
     */
    public boolean editorDone;
    /**
     * Starts true, so a keyboard-closed event that arrives before the keyboard was ever shown does
     * not dismiss the step.
     */
    public boolean skipNextHide = true;
    public boolean hasBackground;
    /**
     * The target's last known screen position; onPreDraw measures each shift from it.
     */
    public int[] lastLocation = new int[2];
    /**
     * Weak references to the EditText's own listeners, restored in hide() and called on from
     * onEditorAction.
     */
    public WeakReference focusListenerRef;
    public WeakReference editorActionRef;
    /**
     * These strong fields keep the saved listeners reachable, so the weak references above are not
     * cleared while this overlay lives.
     */
    private Object savedEditorAction;
    private Object savedFocusListener;
    public CtaListener eventSink;
    /**
     * Used in onToggleSoftKeyboard as the fallback height when a dialog is shown and no root view
     * is found.
     */
    public final int originalHeight;
    /**
     * Non-null only for swipe steps with a target; forwardTouch feeds it.
     */
    public SwipeGestureTracker touchTracker = null;
    public boolean isTabletMode;

    public PromotionOverlayView(Context context, RelativeLayout.LayoutParams layoutParams, WMPromotionObject promotion, CtaListener ctaListener) {
        super(context, layoutParams);
        originalHeight = layoutParams.height;

        eventSink = ctaListener;
        this.promotion = promotion;
        PromotionFlow flow = (PromotionFlow) this.promotion;
        if (flow.getScreenContext() != null) {
            this.targetView = flow.getScreenContext().getView();
        }
        isTabletMode = ViewUtils.isDialogShown();

        //Loading location of target to handle layout shifts
        if (targetView != null) {
            // This is the baseline that the first onPreDraw compares against.
            lastLocation = ViewGeometry.getLocationOnScreen(targetView);
            this.attachListener = new AttachStateListener(this);
            // Both registrations are removed in hide(). Detach posts a delayed report, and
            // pre-draw tracks layout shifts on every frame.
            targetView.addOnAttachStateChangeListener(attachListener);
            targetView.getViewTreeObserver().addOnPreDrawListener(this);

            // Any failure while reading the web description is ignored, so the overlay is still
            // built and bridgeSession stays null.
            try {
                if (flow.getCurrentState() != null && flow.getCurrentState().hasWebElementDescription()) {
                    this.bridgeSession = flow.getCurrentState().getWebElementDescription();
                    WebViewJsBridge.getInstance().trackElement(bridgeSession, this);
                }
            } catch (Exception ignored) {
            }
        }

        PromotionRegistry2.getInstance().register(this);

        setOnTouchListener(this);


        // styleConfig stays null when there is no step or no step JSON, and createOverlay then
        // returns null.
        styleConfig = null;
        this.promotionModel = ((PromotionFlow) promotion).getCurrentStep();
        if (this.promotionModel != null) {
            JSONObject styleJson = this.promotionModel.getPromotionJson();
            if (styleJson != null) {
                styleConfig = ViewStyleParser.parseStyle(styleJson);
            }


            if (this.promotionModel.getElement() != null) {
                inputEnabled = this.promotionModel.getElement().isInputStep();
            }

            // A configuration already held by the superclass wins; otherwise the step's animation
            // is used, and if that is missing the flow's animation.
            if (animationConfig == null) {
                animationConfig = this.promotionModel.getAnimation();
                if (animationConfig == null) {
                    animationConfig = ((PromotionFlow) this.promotion).getAnimation();
                }
            }

        }

        AppConfig appConfig = ActivityTracker2.getInstance().getSdkData();
        // The promotion's own flag, when set, overrides the app setting; with neither available
        // the result is false.
        boolean isRequestAccessibility = promotion.getIsRequestAccessibilityFocus() != null ? promotion.getIsRequestAccessibilityFocus(): appConfig != null && appConfig.isRequestAccessibilityFocus();
        try {
            if (appConfig != null && appConfig.isAccessibilityEnabled() && isRequestAccessibility && UserData.getInstance().getAccessibilityStatus().equals("enabled")) {
                PromotionFlow promotionFlow = null;
                if (promotion.isCurrentStepWT()) {
                    promotionFlow = (PromotionFlow) promotion;
                }
                // promotionFlow is non-null only for WT steps, so focus is taken for non-WT steps
                // and for WT steps that are not input steps, leaving input steps' focus to the
                // EditText.
                if (promotionFlow == null || !inputEnabled) {
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_ASSERTIVE);
                    sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("can't requestfocus in accessibility" + e.getMessage());
        }
        // For WT steps, a tag of "top" in any case gives "top" and any other non-empty tag gives
        // "bottom"; with no tag, an empty image source becomes "bottom" and a set one is kept.
        if (promotion.isCurrentStepWT() && this.styleConfig != null) {
            if (!TextUtils.isEmpty(this.styleConfig.getTag())) {
                this.styleConfig.setImageSource(this.styleConfig.getTag().equalsIgnoreCase("top") ? "top" : "bottom");
            } else if (TextUtils.isEmpty(this.styleConfig.getImageSource())) {
               this.styleConfig.setImageSource("bottom");
            }
        }




        //Keyboard support
        KeyboardUtils.addListener(new WeakReference<Activity>(ActivityTracker2.getInstance().getCurrentActivity()), this);
        if (inputEnabled) {
            bindEditText(targetView);
        }

        // The tracker reports swipes on the target back to this overlay through SwipeListener.
        if (targetView != null && promotionModel != null && promotionModel.getElement() != null && promotionModel.getElement().isSwipeStep()) {
            touchTracker = new SwipeGestureTracker(promotionModel.getElement().getSwipeSensitivity(), promotionModel.getElement().getSwipeDirection(), targetView, this);
        }
    }

    /**
     * Static entry point that ReportRunnable uses to run the report.
     */
    public static void sendPendingReport(PromotionOverlayView view) {
        view.reportAction();
    }

    /**
     * Returns null when no style was parsed; the promotion's own view is added to the container
     * only when the style marks it visible.
     */
    public PromotionContainerView createOverlay(Context context) {
        if (styleConfig == null) {
            return null;
        }
        PromotionContainerView root = new PromotionContainerView(context, promotionModel, styleConfig, layoutParams, eventSink);
        if (styleConfig.isVisible()) {
            View promotionView = PromotionViewFactory.create(context, promotion.getPromotionId(), eventSink);
            root.addView(promotionView);
        }
        return root;
    }

    public abstract void onPositionChanged(int x, int y);

    @Override
    public void onClicked(ElementDescriptor el) {

    }

    /**
     * Posting to the main looper lets this be called from any thread, because BackgroundRunnable
     * changes views.
     */
    public void applyStyle(ViewStyle style) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new BackgroundRunnable(this, style));
    }

    public abstract void onWebViewRectChanged(RectF rect);

    /**
     * Exits quietly when no EditText is found under the view, or when the app context or input
     * manager is missing; all errors are ignored.
     */
    public void showKeyboard(View view) {
        try {
            View edit = ViewUtils.findChildOfType(EditText.class, view);

            if (!(edit instanceof EditText)) {
                return;
            }

            EditText editText = (EditText) edit;
            editText.requestFocus();
            editText.setOnEditorActionListener(this);

            Activity activity = ViewUtils.getActivityFromView(editText);
            if (activity != null) {
                // Requesting a visible soft-input state on the window before showing the keyboard.
                activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
            }

            Context context = SdkCore.resolveApplication();
            if (context == null) {
                return;
            }

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }

            // In landscape the keyboard is shown with SHOW_FORCED; otherwise with SHOW_IMPLICIT.
            if (ViewUtils.isLandscape(view.getContext())) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            } else {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }

            // The overlay is stretched to full height while the keyboard is shown.
            this.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        } catch (Exception e) {

        }
    }


    @Override
    public void reportVisibility(boolean visible) {
        // The visible argument is not used; the skippable check always runs on the parallel pool.
        ThreadPools.executeParallel(new VisibilityCheckRunnable(this));
    }


    public abstract boolean onTouchDown(View v, MotionEvent event);

    @Override
    public void onFocusOut(ElementDescriptor el) {
        // Dismisses only for a bridge element that is an input, on a step that asks to advance on
        // focus loss.
        if (!(bridgeSession == null || !bridgeSession.isInput() || promotionModel == null || promotionModel.getElement() == null || !promotionModel.getElement().getNextOnFocusLost())) {
            if (!editorDone) {
                dismissOverlay();
            }
        }
    }

    @Override
    public void onFrameChanged(ElementDescriptor el) {

    }

    /**
     * The report runs 50 ms later on the target's message queue; with a null target nothing is
     * scheduled, so onTargetLost does nothing after hide().
     */
    public void scheduleReport(View target) {
        if (target != null) {
            target.postDelayed(new ReportRunnable(this), 50);
        }
    }

    public boolean isInsideTarget(MotionEvent event) {
        try {
            if (targetView == null) {
                return false;
            }

            // With a window offset, view-local coordinates are used; otherwise raw screen
            // coordinates.
            boolean hasWindowOffset = ViewUtils.hasWindowOffset();
            int x = (int) (hasWindowOffset ? event.getX() : event.getRawX());
            int y = (int) (hasWindowOffset ? event.getY() : event.getRawY());

            // For a WebView, the hit test uses the web element's frame rather than the whole
            // WebView; without a state or descriptor it falls back to the visible rect.
            if (targetView instanceof WebView) {
                ElementDescription step = ((PromotionFlow) this.promotion).getCurrentState();
                if (step != null) {
                    ElementDescriptor descriptor = step.getWebElementDescription();
                    if (descriptor != null) {
                        return descriptor.getFrame().contains(x, y);
                    }
                }
            }

            // get the rect to check
            Rect targetRect = new Rect();
            targetView.getGlobalVisibleRect(targetRect);
            return targetRect.contains(x, y);
        } catch (Exception ignored) {
        }
        // Reached only when an exception was thrown, so errors count as outside the target.
        return false;
    }

    @Override
    public void onEditorAction2(ElementDescriptor el) {

    }

    /**
     * Ends the step: it stops web tracking when the state is ready, removes its touch listener,
     * then reports the element's CTA. bridgeSession itself is cleared only by hide().
     */
    public void dismissOverlay() {
        try {
            PromotionFlow p = (PromotionFlow) promotion;
            if ( p!= null) {
                if(p.isCurrentStateReady()){
                    if (bridgeSession != null) {
                        WebViewJsBridge.getInstance().untrackElement(bridgeSession.getKey(), this);
                    }
                }
            }

            this.setOnTouchListener(null);

        } catch (Exception ignored) {
        }

        if (eventSink != null) {
            StepElement element = promotionModel != null ? promotionModel.getElement() : null;
            if (element != null) {
                eventSink.onCtaResult(element.getCtaId(), element.getCta(), promotion.getPromotionId());
            }
        }
    }


    @Override
    public void hide() {
        // After the superclass hides, every registration made by the constructor and bindEditText
        // is undone; any Throwable is logged, not thrown.
        super.hide();
        try {
            PromotionRegistry2.getInstance().unregister(this);
            touchTracker = null;

            if (bridgeSession != null) {
                WebViewJsBridge.getInstance().untrackElement(bridgeSession.getKey(), this);
                bridgeSession = null;
            }

            KeyboardUtils.removeListener((KeyboardToggleListener) this);

            if (targetView != null) {
                ViewTreeObserver observer = targetView.getViewTreeObserver();

                // Cleanup of the target and the EditText happens only when an observer is
                // available; afterwards targetView is null, so onPreDraw and isInsideTarget stop
                // reacting.
                if (observer != null) {
                    targetView.getViewTreeObserver().removeOnPreDrawListener(this);
                    targetView.removeOnAttachStateChangeListener(attachListener);
                    attachListener = null;

                    if (inputEnabled) {
                        View edit = ViewUtils.findChildOfType(EditText.class, targetView);
                        if (edit instanceof EditText) {
                            EditText editText = (EditText) edit;
                            // With no saved listener, the listener is set to null.
                            editText.setOnEditorActionListener(editorActionRef != null ? (TextView.OnEditorActionListener) editorActionRef.get() : null);
                            editText.setOnFocusChangeListener(focusListenerRef != null ? (View.OnFocusChangeListener) focusListenerRef.get() : null);
                        }
                    }

                    targetView = null;
                }
            }


        } catch (Throwable e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public void onTargetLost() {
        scheduleReport(targetView);
    }


    @Override
    public void onVisibilityChanged(ElementDescriptor element) {
        // Hide when element hides.
        if (element != null && element.getVisibility() == View.GONE) {
            //In WT skippable element should continue flow
            WebViewJsBridge.getInstance().untrackElement(element.getKey(), this);
            // A skippable WT step continues with its CTA; otherwise the completion listener is
            // called when one is set.
            if (promotion != null && promotion.isCurrentStepWT() && promotionModel != null && promotionModel.getElement() != null && promotionModel.getElement().isSkippable()) {
                StepElement stepElement = promotionModel.getElement();
                eventSink.onCtaResult(stepElement.getCtaId(), stepElement.getCta(), promotion.getPromotionId());
            } else if (listener != null) {
                listener.onComplete();
            }

        }
    }

    @Override
    public void onReady() {
        // When a target is present, the step is reported right after the superclass is ready.
        super.onReady();

        if (targetView != null) {
            reportAction();
        }
    }

    public void onCancel() {
        if (eventSink != null) {
            // A cancel is reported with CTA id -1.
            eventSink.onCtaResult(-1, "abbi://cancel", promotion.getPromotionId());
        }
    }

    /**
     * Shared by onReady and ReportRunnable. A skippable WT step sends its CTA through eventSink;
     * any other step calls the completion listener. Errors are ignored.
     */
    public final void reportAction() {
        try {
            //In WT, wt skippable element should continue flow
            if (promotion != null && promotion.isCurrentStepWT() && promotionModel != null && promotionModel.getElement() != null && promotionModel.getElement().isSkippable()) {
                StepElement stepElement = promotionModel.getElement();
                eventSink.onCtaResult(stepElement.getCtaId(), stepElement.getCta(), promotion.getPromotionId());
            } else if (listener != null) {
                listener.onComplete();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
        try {
            if (inputEnabled) {
                if (promotionModel != null && promotionModel.getElement() != null && promotionModel.getElement().isNextOnEnterClicked()) {
                    // In landscape the keyboard is closed only for the done, next, go and search
                    // actions; other action ids fall through without closing it.
                    if (ViewUtils.isLandscape(textView.getContext())) {
                        switch (i) {
                            case EditorInfo.IME_ACTION_DONE:
                            case EditorInfo.IME_ACTION_NEXT:
                            case EditorInfo.IME_ACTION_GO:
                            case EditorInfo.IME_ACTION_SEARCH:
                                KeyboardUtils.forceCloseKeyboard(textView);
                        }
                    }
                    // editorDone is set before the dismiss so that the focus loss and keyboard
                    // close that follow do not dismiss again.
                    editorDone = true;
                    dismissOverlay();
                } else {
                    // The keyboard close that follows this action will not dismiss the step.
                    skipNextHide = true;
                }
            } else {
                skipNextHide = true;
            }
        } catch (Exception e) {
        }

        // The app's own editor-action listener is still called after the overlay's handling.
        if (editorActionRef != null && editorActionRef.get() != null) {
            try {
                ((TextView.OnEditorActionListener) editorActionRef.get()).onEditorAction(textView, i, event);
            } catch (Exception e) {
                SdkLogger.error("failed to call onEditorAction " + e.getMessage());
            }
        }

        // Returning false lets the default editor-action handling go on.
        return false;
    }

    @Override
    public boolean onPreDraw() {
        try {
            if (targetView != null) {
                int[] loc = ViewGeometry.getLocationOnScreen(targetView);
                // Only a real position change is handled. For example, last (0,400) and now
                // (0,350) gives a non-web visible target onPositionChanged(0, -50).
                if (!Arrays.equals(this.lastLocation, loc)) {
                    // Handle layout bumps.
                    if ( targetView instanceof WebView ) {
                        ElementDescriptor bridgeElement = bridgeSession;
                        RectF rect = bridgeElement != null ? bridgeElement.getFrame() : null;

                        if ( rect != null ) {
                            // Only the vertical change is applied to the web element frame.
                            rect.offset(0, loc[1] - lastLocation[1]);
                            onWebViewRectChanged(rect);
                        }
                    } else if ( ElementFinder2.isVisibleOnScreen(targetView) == false ) {
                        // Because && binds before ||, the target counts as lost when there is no
                        // step, or when the element exists and is not a swipe step; a step without
                        // an element is never reported.
                        if(promotionModel == null || promotionModel.getElement() != null && !promotionModel.getElement().isSwipeStep()) {
                            onTargetLost();
                        }
                    } else {
                        onPositionChanged(loc[0] - lastLocation[0], loc[1] - lastLocation[1]);
                    }

                    // React only to actual layout bumps.
                    if ( overlayAnimator != null ) {
                        overlayAnimator.refresh();
                    }

                    // A copy is stored as the new baseline, so the next frame measures from this
                    // position.
                    lastLocation = Arrays.copyOf(loc, loc.length);
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        // Returning true never cancels the frame being drawn.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        try {
            if (promotionModel != null && promotionModel.getElement() != null && promotionModel.getElement().isSwipeStep()) {
                // On swipe steps, touches outside the target are consumed and touches inside pass
                // through to the target.
                return !isInsideTarget(event);
            }

        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }

        // Only ACTION_DOWN reaches the subclass; every other action passes through.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        return onTouchDown(v, event);
    }

    @Override
    public void forwardTouch(MotionEvent ev) {
        try {
            // Touches are forwarded only to a live tracker on a swipe step.
            if (promotionModel != null && promotionModel.getElement() != null && promotionModel.getElement().isSwipeStep() && touchTracker != null) {
                touchTracker.onTouchEvent(ev);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }


    public final void bindEditText(View v) {
        try {
            // Does nothing when no EditText is found under v; all errors are ignored.
            View edit = ViewUtils.findChildOfType(EditText.class, v);

            if (edit instanceof EditText) {
                EditText editText = (EditText) edit;
                // The keyboard opens automatically only when the promotion is a PromotionFlow
                // whose step element asks for input autofocus.
                boolean shouldShowKeyboard = this.promotion instanceof PromotionFlow && promotionModel != null && promotionModel.getElement() != null && promotionModel.getElement().isInputAutoFocus();

                if (shouldShowKeyboard) {
                    editText.requestFocus();
                    Activity activity;
                    // The EditText's context is used when it is an Activity; otherwise the current
                    // tracked activity is used.
                    if (editText.getContext() instanceof Activity) {
                        activity = (Activity) editText.getContext();

                    } else {
                        activity = ActivityTracker2.getInstance().getCurrentActivity();

                    }

                    if (activity != null) {
                        activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
                        Context context = SdkCore.resolveApplication();
                        if (context != null) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }

                    }
                }

                // Keep a reference.
                savedEditorAction = ViewUtils.getEditorActionListener(editText);
                // The listeners are read before they are replaced, so hide() and onEditorAction
                // can reach the originals.
                savedFocusListener = ViewUtils.getFocusChangeListener(editText);
                this.editorActionRef = new WeakReference(savedEditorAction);
                this.focusListenerRef = new WeakReference(savedFocusListener);
                editText.setOnEditorActionListener(this);
                editText.setOnFocusChangeListener(new FocusListener(this));
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onToggleSoftKeyboard(boolean isVisible) {
        // Dismisses when the keyboard closes, but only after it was seen open, only while the
        // editor action has not finished the step, and only for input steps that advance on
        // keyboard close.
        if (!skipNextHide && !isVisible && !editorDone && inputEnabled) {
            if (promotionModel != null && promotionModel.getElement() != null && promotionModel.getElement().isNextOnKeyboardClosed()) {
                dismissOverlay();
                skipNextHide = true;
                return;
            }
        }

        // Any keyboard show re-arms the keyboard-close dismiss.
        if (isVisible) {
            skipNextHide = false;
        }

        try {
            if (this.getParent() instanceof ViewGroup) {
                Rect r = ViewGeometry.getWindowVisibleFrame((ViewGroup) this.getParent());
                // The bottom is matched to the visible window frame. For example, top 0 with a
                // visible frame 1200 high gives bottom 1200.
                if (this.getBottom() != (this.getTop() + r.height())) {
                    this.setBottom(this.getTop() + r.height());

                    if (!isVisible && !ViewUtils.isDialogOrSmallScreen()) {
                        Point screenSize = ViewUtils.getScreenSize(getContext());
                        if (!ViewUtils.isDialogShown()) {
                            // Because of the ternary, screenSize.y is used whole when available;
                            // the display height minus top and navigation bar is used only when
                            // screenSize is null.
                            getLayoutParams().height = screenSize != null ? screenSize.y : ViewUtils.getDisplaySize().y - this.getTop() - ViewUtils.getNavigationBarHeight(this.getContext());
                        } else {
                            Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
                            View decor = currentActivity != null ? ViewUtils.findRootView(currentActivity, true) : null;
                            // Inside a dialog, the root view's height is used, or originalHeight
                            // when no activity or root view is found.
                            getLayoutParams().height = (decor != null) ? decor.getHeight() : originalHeight;
                        }
                    }
                    this.invalidate();
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
