/*
 * A power-mode screen in which MappedViewHandler reports taps on app elements. The first tapped
 * element becomes a WalkthroughElement, its frame gets a brief overlay, and its JSON goes to the
 * capture URL through PromotionRepository. The bubble text follows the state: the prompt, then
 * "Saving...", then either a confirmation and a return to the menu after one second, or an error
 * that brings the prompt back after one second. saving blocks a second submission; it is cleared
 * on failure but stays set on success, when the screen is left.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Captures one element for the console: the admin taps it in the app and it is saved to the
 * capture URL, as a new element ("Capture Element" in the power-mode menu) or as the new look of an
 * existing one (ElementOverlay's "Re-Capture"). A tap on the bubble goes back to the menu.
 */
public class ElementCapture extends SdkHostController implements CaptureOverlayListener, JsonResultListener {
    public final String elementId;
    public final boolean recapture;
    /**
     * The handler receives this screen as its listener; it is started in registerPromotionListener
     * and stopped, with its listener cleared, in unregisterListeners.
     */
    public WalkMeOverlay2 controller = new MappedViewHandler(this);
    public boolean saving = false;

    public ElementCapture(ActivityHost sdkSession) {
        this(sdkSession, null, false);
    }

    public ElementCapture(ActivityHost sdkSession, String elementId, boolean recapture) {
        super(sdkSession);
        this.elementId = elementId;
        this.recapture = recapture;
    }

    @Override
    public void registerPromotionListener() {
        super.registerPromotionListener();
        controller.onShow();
        applyPromotion(BubbleState.textState(false, recapture ? "Re-capture element" : "Capture element", true));
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        controller.onHide();
        // With the listener cleared, lookups that finish later no longer reach this screen.
        controller.setListener(null);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        launchPromotionFlow(new PowerModeMenu(sdkSession));
    }

    /**
     * The first tapped element is saved; taps while it is being saved are ignored.
     */
    @Override
    public void onStepReady(ElementDescription description, View view) {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        if (saving || view == null || activity == null) {
            return;
        }
        WalkthroughElement element;
        if (view instanceof WebView) {
            // A web view needs the web element description from the lookup; without it the tap is
            // ignored and saving stays false, so the admin can tap again.
            if (description == null || description.getWebElementDescription() == null) {
                return;
            }
            ElementDescriptor webElement = description.getWebElementDescription();
            element = new WalkthroughElement((WebView) view, activity, webElement, webElement.getType(), webElement.getLabel());
        } else {
            element = new WalkthroughElement(view, activity);
        }
        // The tapped frame is highlighted for 500 ms as feedback, separately from the save.
        showOverlay(ViewUtils.getViewFrame(view));
        removeOverlayDelayed(500);
        save(element.toJson());
    }

    public final void save(JSONObject body) {
        try {
            String captureUrl = sdkSession.getSettings().getCaptureUrl();
            // Without a capture URL nothing is sent, and onError shows the failure and restores
            // the prompt.
            if (captureUrl == null || captureUrl.isEmpty()) {
                onError(new Error("No capture URL for this account"));
                return;
            }
            // Set before the request, so taps during the upload are ignored.
            saving = true;
            applyPromotion(BubbleState.textState(false, "Saving...", true));
            body.put("category", "element");
            body.put("screen", EventManager.getInstance().getCurrentView());
            PromotionRepository repository = new PromotionRepository();
            // A re-capture needs both the flag and an id, and sends the id with the new look; a
            // re-capture without an id is saved as a new element.
            if (recapture && elementId != null) {
                body.put("id", elementId);
                repository.sendReCaptureResult(captureUrl, body, this);
            } else {
                repository.sendCaptureData(captureUrl, body, this);
            }
        } catch (Exception e) {
            // A failure while building the body takes the same path as a server error.
            onError(new Error(e.getMessage()));
        }
    }

    @Override
    public void onSuccess(JSONObject data) {
        applyPromotion(BubbleState.textState(false, "Element captured", true));
        // The success text stays for one second before the menu replaces this screen.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                launchPromotionFlow(new PowerModeMenu(sdkSession));
            }
        }, 1000);
    }

    /**
     * The failure shows for a second, then the admin can tap an element again.
     */
    @Override
    public void onError(Error exception) {
        SdkLogger.error("element capture failed " + (exception != null ? exception.getMessage() : ""));
        onCancel();
    }

    @Override
    public void onCancel() {
        saving = false;
        applyPromotion(BubbleState.textState(false, "Couldn't Capture", false));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                applyPromotion(BubbleState.textState(false, recapture ? "Re-capture element" : "Capture element", true));
            }
        }, 1000);
    }

    @Override
    public void onDataLoaded(ArrayList data, HashMap viewMap) {
    }

    @Override
    public void onComplete() {
    }
}
