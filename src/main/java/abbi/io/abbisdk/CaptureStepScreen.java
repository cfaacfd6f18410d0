/*
 * Drives capturing a view or web element for one step of a promotion flow, then reopens the
 * walkthrough editor with the result. Registering listeners shows the mapping controller and hooks
 * this screen into the session overlay, which later calls onStepReady or onDismiss with the picked
 * element; both lead into captureElement. captureElement builds a WalkthroughElement and then
 * follows one of two paths. When the flow reports isSWT, it stores a screenshot and changes the id
 * map through captureStep; otherwise it edits the ordered step list through addOrUpdateStep. The
 * mode value picks the edit: on the list path 1 replaces the step at insertIndex while 2 and 3
 * insert, and on the id-map path only 1 changes anything.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import abbi.io.abbisdk.model.PromotionClass;
import abbi.io.abbisdk.model.PromotionStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CaptureStepScreen extends SdkHostController implements CaptureOverlayListener, LifecycleListener {
    /**
     * Index of the step being captured; it is the key into the id map, the list position of the
     * template step, and the index handed back to the editor.
     */
    public int stepIndex;
    /**
     * Position in the ordered step list that addOrUpdateStep replaces or inserts at.
     */
    public int insertIndex;
    /**
     * Edit kind passed to the step builders: 1 modifies an existing step, 2 or 3 insert a new one.
     */
    public int mode;
    public PromotionFlow steps;
    /**
     * Screenshot bytes keyed by the step index as a string; a non-null map from the caller
     * replaces this empty default, so captures gather in one map that is passed on to every editor
     * opened from here.
     */
    public HashMap screenshots = new HashMap();
    /**
     * Controller that is shown while capturing and hidden while the overlay is visible; its
     * listener is cleared on unregister.
     */
    public WalkMeOverlay2 controller = new MappedViewHandler(this);

    public CaptureStepScreen(ActivityHost activity, PromotionFlow template, int index, int insertIndex, int mode, HashMap screenshotMap) {
        super(activity);
        this.stepIndex = index;
        this.insertIndex = insertIndex;
        this.mode = mode;
        this.steps = template;
        if (screenshotMap != null) {
            this.screenshots = screenshotMap;
        }
    }

    @Override
    public void registerPromotionListener() {
        super.registerPromotionListener();
        this.controller.onShow();
        // Overlay hooks and the initial prompt are set only when a session exists; the controller
        // is shown either way.
        if (this.hasSession()) {
            this.sdkSession.getOverlay().setActionListener((VisibilityListener) this);
            this.sdkSession.getOverlay().setPreciseCaptureListener2((LifecycleListener) this);
            applyPromotion(BubbleState.textState(false, "Capture step", true));
        }
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        this.controller.onHide();
        this.controller.setListener(null);
    }

    @Override
    public int getPowerModeState() {
        return PowerModeManager.STATE_EDIT;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // back to the editor when the flow already has steps
        launchPromotionFlow(this.steps.getStepCount() > 0 ? new WalkthroughEditor(this.sdkSession, this.steps, this.stepIndex, false, this.screenshots) : new StepsOverviewScreen(this.sdkSession, this.steps, this.stepIndex));
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // The bubble shows the navigate state that matches the visibility, and the controller is
        // switched to the opposite state so the two are not shown at the same time.
        applyPromotion(BubbleState.navigateState(visible));
        if (visible) {
            controller.onHide();
        } else {
            controller.onShow();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // When the overlay's precise capture stops, the bubble switches to the "Capturing Element"
        // text state.
        applyPromotion(BubbleState.textState(true, "Capturing Element", true));
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // When power mode should show, the power mode menu takes over and nothing is captured;
        // otherwise the overlay's stored capture result is used, but only if it has both a step
        // state and a view.
        if (ViewUtils.shouldShowPowerMode()) {
            launchPromotionFlow(new PowerModeMenu(sdkSession));
            return;
        }
        ElementNavigator elementNavigator = this.sdkSession.getOverlay().getCaptureResult();
        if (elementNavigator != null && elementNavigator.getStepState() != null && elementNavigator.getCurrentView() != null) {
            captureElement(elementNavigator.getStepState(), elementNavigator.getCurrentView());
        }
    }

    @Override
    public void onCancel() {
        applyPromotion(BubbleState.textState(false, "Couldn't Capture", false));
        // Shows the failure text, then after one second CaptureRetryTask restores the "Capture
        // step" prompt; the handler is bound to the calling thread's looper, so this must be
        // called on a thread that has one.
        new Handler(Looper.myLooper()).postDelayed(new CaptureRetryTask(this), 1000L);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onDataLoaded(ArrayList stepPopups, HashMap clientData) {
    }

    @Override
    public void onStepReady(ElementDescription stepState, View currentView) {
        // For a WebView that has a web element description, the highlight frame comes from that
        // description; otherwise it comes from the view's own frame. The highlight's removal is
        // scheduled and the capture goes ahead at once.
        boolean fromWebElement = (currentView instanceof WebView) && stepState != null && stepState.getWebElementDescription() != null;
        showOverlay(fromWebElement ? stepState.getWebElementDescription().getFrame() : ViewUtils.getViewFrame(currentView));
        removeOverlayDelayed(100);
        captureElement(stepState, currentView);
    }

    /**
     * Returns without acting when no activity is current, or when a WebView lacks a step state or
     * a web element description; any exception is logged and swallowed, and no editor is launched.
     */
    public final void captureElement(ElementDescription stepState, View currentView) {
        try {
            WalkthroughElement capturedElement;
            WalkthroughEditor dialog;
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (activity != null) {
                if (currentView instanceof WebView) {
                    if (stepState == null) {
                        return;
                    }
                    ElementDescriptor webElement = stepState.getWebElementDescription();
                    if (webElement == null) {
                        return;
                    }
                    capturedElement = new WalkthroughElement((WebView) currentView, activity, webElement, webElement.getType(), webElement.getLabel());
                } else {
                    capturedElement = new WalkthroughElement(currentView, activity);
                }
                String valueText = ViewUtils.getViewText(currentView);
                // Null or empty view text becomes an empty string before it is stored in the step.
                if (TextUtils.isEmpty(valueText)) {
                    valueText = "";
                }
                // Id-map path: a screenshot is taken only when a config exists and its mode is not
                // "off", and it is stored under the step index. The editor then reopens on the
                // same index with the flag returned by captureStep.
                if (steps.isSWT()) {
                    AppConfig config = ActivityTracker2.getInstance().getSdkData();
                    if (!(config == null || config.getScreenshotMode().equals("off"))) {
                        byte[] imgBytes = JsonParser.toImageBytes(ViewUtils.getViewFrame(currentView));
                        if (imgBytes != null) {
                            this.screenshots.put(String.valueOf(this.stepIndex), imgBytes);
                        }
                    }
                    boolean isUpdate = captureStep(capturedElement, Integer.valueOf(this.stepIndex), this.mode, valueText);
                    dialog = new WalkthroughEditor(this.sdkSession, this.steps, this.stepIndex, isUpdate, this.screenshots);
                } else {
                    // List path: the editor reopens at the index returned by addOrUpdateStep, with
                    // the updated flag always false.
                    dialog = new WalkthroughEditor(this.sdkSession, this.steps, addOrUpdateStep(capturedElement, this.insertIndex, this.mode, valueText), false, this.screenshots);
                }
                launchPromotionFlow(dialog);
                return;
            }
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage());
        }
    }

    /**
     * Builds a new step from a template step and the captured element, edits the ordered list
     * according to state, and shows a toast with the outcome. The template is the step at
     * stepIndex if it is an overlay step, else the first overlay step in the list, else the step
     * at stepIndex after all. Returns the index the editor should open; for state 3 that is one
     * less than the insert position, e.g. index 4 inserts at 4 and returns 3. Exceptions,
     * including an out-of-range stepIndex, are logged, and the index as it stood is returned.
     */
    public final int addOrUpdateStep(WalkthroughElement selectedElement, int index, int state, String valueText) {
        try {
            String content = null;
            List<PromotionStep> stepList = this.steps.getSteps();
            PromotionStep step1 = stepList.get(this.stepIndex);
            if (!step1.isOverlayStep()) {
                Iterator item = stepList.iterator();
                while (true) {
                    if (!item.hasNext()) {
                        break;
                    }
                    PromotionStep next = (PromotionStep) item.next();
                    if (next.isOverlayStep()) {
                        step1 = next;
                        break;
                    }
                }
            }
            // For a modify, the template's swipe, action, skippable and tap-dismiss settings are
            // copied onto the captured element before the new step is built from it.
            if (state == 1) {
                copyStepFields(selectedElement, step1);
            }
            PromotionStep server = new PromotionStep(step1, selectedElement, valueText, state);
            server.setState(state);
            switch (state) {
                case 1:
                    // A modify replaces the entry at index only when both the template and the new
                    // step have elements; otherwise the list is unchanged and the message stays
                    // null, so no toast is shown.
                    if (!(step1.getElement() == null || server.getElement() == null)) {
                        if (step1.getElement().isSwipeStep()) {
                            server.getElement().setSwipeDirection(step1.getElement().getSwipeDirection());
                            server.getElement().setSwipeSensitivity(step1.getElement().getSwipeSensitivity());
                        }
                        server.getElement().setAction(step1.getElement().getAction());
                        server.getElement().setSkippable(step1.getElement().isSkippable());
                        server.getElement().setDismissOnAnyTap(step1.getElement().isDismissOnAnyTap());
                        stepList.set(index, server);
                        content = "Step Modified";
                    }
                    break;
                case 2:
                    server.setAutomationEnabled(false);
                    // A negative position is clamped to 0, so the insert goes to the front instead
                    // of throwing.
                    if (index < 0) {
                        index = 0;
                    }
                    stepList.add(index, server);
                    content = "Step Added";
                    break;
                case 3:
                    server.setAutomationEnabled(false);
                    // A position past the end appends instead, since add at an index greater than
                    // size would throw.
                    if (index > stepList.size()) {
                        stepList.add(server);
                    } else {
                        stepList.add(index, server);
                    }
                    index--;
                    content = "Step Added";
                    break;
            }
            showToast(content);
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage());
        }
        return index;
    }

    /**
     * Copies onto the captured element the swipe settings (for swipe steps only), any action other
     * than "pending", and the skippable and tap-dismiss flags from the step's element; does
     * nothing when either argument or the step's element is null.
     */
    public final void copyStepFields(WalkthroughElement selectedElement, PromotionStep server) {
        if (!(selectedElement == null || server == null || server.getElement() == null)) {
            if (server.getElement().isSwipeStep()) {
                selectedElement.setSwipeDirection(server.getElement().getSwipeDirection());
                selectedElement.setSwipeThreshold(server.getElement().getSwipeSensitivity());
            }
            if (!(server.getElement().getAction() == null || server.getElement().getAction().equals("pending"))) {
                selectedElement.setAction(server.getElement().getAction());
            }
            selectedElement.setSkippable(server.getElement().isSkippable());
            selectedElement.setDismissOnAnyTap(server.getElement().isDismissOnAnyTap());
        }
    }

    /**
     * A null title shows nothing. Gravity 17 is Gravity.CENTER and duration 0 is
     * Toast.LENGTH_SHORT; the y offset lifts the toast by a sixth of the screen height, e.g. 300
     * px on a screen 1800 px tall.
     */
    public final void showToast(String title) {
        if (title != null) {
            Toast toast = null;
            toast = Toast.makeText(ActivityTracker2.getInstance().getCurrentActivity(), title, 0);
            toast.setGravity(17, 0, (-(ViewUtils.getScreenSize().y / 6)));
            toast.show();
        }
    }

    /**
     * Id-map counterpart of addOrUpdateStep: the template is looked up in getStepsById under
     * stepIndex, and only state 1 replaces the map entry under index. Returns true only when a
     * pending step became a promotion step; it returns false when the template is missing, when
     * the step was only modified, when state is not 1, or on an exception.
     */
    public final boolean captureStep(WalkthroughElement selectedElement, Integer index, int state, String valueText) {
        boolean modified = true;
        String content = null;
        try {
            HashMap<Integer, PromotionStep> stepMap = this.steps.getStepsById();
            PromotionStep step1 = stepMap.get(this.stepIndex);
            if (step1 == null) {
                return false;
            }
            modified = false;
            if (state == 1) {
                copyStepFields(selectedElement, step1);
            }
            PromotionStep server = new PromotionStep(step1, selectedElement, valueText, state);
            server.setState(state);
            if (!(state != 1 || step1.getElement() == null || server.getElement() == null)) {
                if (step1.getElement().isSwipeStep()) {
                    server.getElement().setSwipeDirection(step1.getElement().getSwipeDirection());
                    server.getElement().setSwipeSensitivity(step1.getElement().getSwipeSensitivity());
                }
                server.getElement().setAction(step1.getElement().getAction());
                server.getElement().setSkippable(step1.getElement().isSkippable());
                server.getElement().setDismissOnAnyTap(step1.getElement().isDismissOnAnyTap());
                stepMap.put(index, server);
                // A step still in the pending class becomes a promotion step, with type 1 if
                // tooltips are enabled and 0 otherwise, and is reported as newly captured.
                if (server.getCls() == PromotionClass.PENDING) {
                    server.setCls(PromotionClass.PROMOTION);
                    server.setStepType(server.isTooltipEnabled() ? 1 : 0);
                    modified = true;
                    content = "Step captured";
                } else {
                    content = "Step Modified";
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage());
            return false;
        }
        // Toast errors are caught on their own, so they cannot change the returned flag.
        try {
            showToast(content);
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage());
        }
        return modified;
    }

    /**
     * Static relay that lets CaptureRetryTask apply a state to this screen.
     */
    public static void sendStateEvent(CaptureStepScreen target, EventListener listener) {
        target.applyPromotion(listener);
    }
}
