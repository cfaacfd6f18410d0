/*
 * Drives the capture flow: overlay and lifecycle callbacks update three flags and push a matching
 * bubble state through applyPromotion. registerPromotionListener shows the overlay and, when a
 * session exists, hooks this object into the session overlay as action and capture listener. A
 * ready step briefly highlights the element's frame and shows its text. onPause marks a selection
 * active, which suppresses step highlights until onComplete clears it. Loaded steps either return
 * to the menu when empty or are serialized into a JSON array and saved.
 */
package abbi.io.abbisdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Guides users through the Smart Walk-Thru capture flow.
 */
public class SmartWalkThruCapture extends SdkHostController implements CaptureOverlayListener, LifecycleListener {

    /**
     * Set by onPause and cleared by onComplete; while true, onStepReady skips the highlight and
     * bubble update.
     */
    public boolean selectionActive = false;
    /**
     * Only ever set to true in this class; it is the first argument of every preciseCaptureState
     * call.
     */
    public boolean capturing = false;
    /**
     * Last value from onVisibilityChanged; onDismiss completes the overlay only when this is
     * false.
     */
    public boolean paused = false;
    public WalkMeOverlay2 overlay = new MappedViewHandler(this);

    public SmartWalkThruCapture(ActivityHost hostRef){
        super(hostRef);
    }

    /**
     * Static entry used by DelayedCaptureRetry.
     */
    public static void applyBubble(SmartWalkThruCapture capture, EventListener config) {
        capture.applyPromotion(config);
    }

    public static boolean isCapturing(SmartWalkThruCapture capture) {
        return capture.capturing;
    }

    @Override
    public void registerPromotionListener() {
        super.registerPromotionListener();
        overlay.onShow();

        // Without a session, no listeners are set on the session overlay and no bubble state is
        // applied here.
        if(hasSession()) {
            sdkSession.getOverlay().setActionListener((VisibilityListener) this);
            sdkSession.getOverlay().setPreciseCaptureListener2((LifecycleListener) this);
            applyPromotion(BubbleState.preciseCaptureState(capturing, false, "Capturing Smart Walk-Thru", 9, true));
        }
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        overlay.onHide();
        overlay.setListener((CaptureOverlayListener) null);
    }

    @Override
    public void onShow() {
        super.onShow();
        launchPromotionFlow(new PowerModeMenu(sdkSession));
    }

    @Override
    public void onStepReady(ElementDescription description, View view) {
        capturing = true;
        // Uses the description's text when it has a web element description, otherwise the view's
        // text; null becomes empty.
        String text = ((description != null && description.hasWebElementDescription()) ? description.getText() : ViewUtils.getViewText(view));
        if (text == null) text = "";

        if (!selectionActive) {
            // A WebView with a web element description is highlighted at that element's frame,
            // otherwise at the view's own frame.
            showOverlay(
                    view instanceof WebView && description != null && description.getWebElementDescription() != null
                            ? description.getWebElementDescription().getFrame()
                            : ViewUtils.getViewFrame(view)
            );
            // The overlay is scheduled for removal right after being shown, so the highlight only
            // flashes.
            removeOverlayDelayed(50);
            applyPromotion(BubbleState.preciseCaptureState(capturing, true, text, 8, true));
        }
    }

    @Override
    public void onDataLoaded(ArrayList alpha, HashMap map) {
        // A null or empty list goes back to the menu.
        if(alpha == null || alpha.size() == 0){
            launchPromotionFlow(new PowerModeMenu(sdkSession));
        }else{
            JSONArray steps = new JSONArray();
            for (WalkthroughElement element : (ArrayList<WalkthroughElement>) alpha) {
                try {
                    // A failing element is logged and skipped; the remaining steps are still
                    // saved.
                    steps.put(element.toJson());
                }catch (Exception ex){
                    SdkLogger.error(ex.toString());
                }
            }

            launchPromotionFlow(new SaveEditsCommand(sdkSession,steps,null, 6,null,map));
        }
    }

    @Override
    public void onVisibilityChanged(boolean paused) {
        super.onVisibilityChanged(paused);
        this.paused = paused;
        // Pausing hides both the bubble and the overlay; resuming restores them.
        if(paused){
            applyPromotion(BubbleState.hiddenState());
            overlay.onHide();
        }else{
            applyPromotion(BubbleState.preciseCaptureState(capturing, false, "Capturing Smart Walk-Thru", 9, true));
            overlay.onShow();
        }
    }

    @Override
    public void onStart() {
        applyPromotion(BubbleState.preciseCaptureState(capturing,false, "Capturing Smart Walk-Thru", 9, true));
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if(!paused){
            overlay.onComplete();
        }
    }

    @Override
    public void onComplete() {
        this.selectionActive = false;
        applyPromotion(BubbleState.preciseCaptureState(capturing,false, "Capturing Smart Walk-Thru", 9, true));
    }

    @Override
    public void onStop() {
        applyPromotion(BubbleState.preciseCaptureState(capturing,false, "Capturing Smart Walk-Thru", 11, true));
    }

    @Override
    public void onPause() {
        try {
            capturing = true;
            ElementNavigator navigator = sdkSession.getOverlay().getCaptureResult();
            // Stays 0 unless the current view is a WebView with a web element frame. Then the
            // frame center is made relative to the web view: center (300, 500) with the view at
            // (0, 200) gives x=300, y=300.
            int x =0, y = 0;

            if(navigator != null && navigator.getCurrentView() instanceof WebView){
                int [] viewOffsets = new int[2];
                navigator.getCurrentView().getLocationOnScreen(viewOffsets);

                ElementDescriptor desc = null;
                if(navigator.getStepState() != null && navigator.getStepState().getWebElementDescription() != null){
                    desc = navigator.getStepState().getWebElementDescription();
                }

                if(desc != null){
                    x = (int)desc.getFrame().centerX() - viewOffsets[0];
                    y = (int)desc.getFrame().centerY() - viewOffsets[1];
                }
            }

            // Set before the click is forwarded, so step highlights stop during the selection.
            selectionActive = true;
            applyPromotion(BubbleState.preciseCaptureState(capturing, true, "Interact within selection to continue", 10, true));

            // The click is forwarded only when the navigator has a current view.
            if(navigator != null && navigator.getCurrentView() != null) {
                overlay.onStepClicked(navigator.getCurrentView(), navigator.getStepState(), x, y, false);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    @Override
    public void onResume() {
        applyPromotion(BubbleState.preciseCaptureState(capturing, true, "Capturing Smart Walk-Thru", 8, true));
    }

    @Override
    public void onCancel() {
        applyPromotion(BubbleState.preciseCaptureState(capturing, true, "Couldn't Capture", 8, false));
        // After 1000 ms on the current thread's looper, DelayedCaptureRetry replaces the failure
        // message with the capturing message.
        new Handler(Looper.myLooper()).postDelayed(new DelayedCaptureRetry(this), 1000L);
    }
}
