/*
 * Runs one save to the console in power mode and drives the bubble, result and retry UI around it.
 * registerPromotionListener starts save, after a delay when the power-mode list is showing. save
 * builds a JSON body by mode, uploads screenshots and posts the body with this object as the
 * JsonResultListener. onSuccess shows a confirmation and calls finish a second later, while
 * onError opens a dialog whose buttons lead back to save or on to finish. data, mode, flow and
 * screenshots are fixed at construction, so every retry resends exactly the same content.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen that saves a capture or an edit to the console and then returns to where the admin came
 * from. The bubble reads "Saving..." meanwhile; a failure offers to try again.
 * <ul>
 * <li>MODE_CAPTURE_SCREEN (2): the current screen, with a screenshot, as a new "view".</li>
 * <li>MODE_RECAPTURE_SCREEN (4): the screen named by data, re-captured from the current screen.</li>
 * <li>MODE_SAVE_SMART_WALKTHRU (6): the steps (data, a JSONArray) recorded by SmartWalkThruCapture
 * as a new campaign, with the screenshots keyed by step number.</li>
 * <li>MODE_SAVE_EDITS (8): the edited walk-thru flow, with the screenshots of recaptured steps.</li>
 * </ul>
 * Captures go to the admin's capture URL (".../segmentations"); campaigns to its "promotions"
 * counterpart (PromotionRepository.postCaptureResult).
 */
public class SaveEditsCommand extends SdkHostController implements JsonResultListener {
    /**
     * These values are compared in save's switch and again in onSuccess and finish. Any other
     * value ends in onError with an unknown-mode message.
     */
    public static final int MODE_CAPTURE_SCREEN = 2;
    public static final int MODE_RECAPTURE_SCREEN = 4;
    public static final int MODE_SAVE_SMART_WALKTHRU = 6;
    public static final int MODE_SAVE_EDITS = 8;

    /**
     * What data holds depends on mode: the screen id for a re-capture, a JSONArray of steps for
     * Smart Walk-Thru, and the walk-thru name for edits. It is not read for a plain capture.
     */
    public final Object data;
    public final String promotionId;
    public final int mode;
    public final PromotionFlow flow;
    /**
     * Each key becomes the upload index string. Each value is either byte[] or String, and entries
     * of any other type are skipped by uploadScreenshots.
     */
    public final HashMap screenshots;

    public SaveEditsCommand(ActivityHost sdkSession, Object data, String promotionId, int mode, PromotionFlow flow, HashMap screenshots) {
        super(sdkSession);
        this.data = data;
        this.promotionId = promotionId;
        this.mode = mode;
        this.flow = flow;
        this.screenshots = screenshots;
    }

    /**
     * Saves the edits of a walk-thru; name is the walk-thru's name.
     */
    public SaveEditsCommand(ActivityHost sdkSession, String name, String promotionId, PromotionFlow flow, HashMap edits) {
        // Delegates with MODE_SAVE_EDITS, so name becomes data and edits becomes screenshots.
        this(sdkSession, name, promotionId, MODE_SAVE_EDITS, flow, edits);
    }

    @Override
    public void registerPromotionListener() {
        super.registerPromotionListener();
        // A re-capture is picked in the power-mode list: the app's own screen is captured once that
        // list has closed, a second later (as the app sync waits for it too).
        if (ActivityTracker2.getInstance().getCurrentActivity() instanceof WMPromotionsActivity) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Posted to the main looper, so save runs on the UI thread once the delay has
                    // passed.
                    save();
                }
            }, 1000);
        } else {
            save();
        }
    }

    public final void save() {
        // The bubble is set first, so it is already showing while the checks below fail fast to
        // onError.
        applyPromotion(BubbleState.textState(false, "Saving...", true));
        try {
            String captureUrl = sdkSession.getSettings().getCaptureUrl();
            // A null or empty capture URL stops here, before any upload or request is made.
            if (TextUtils.isEmpty(captureUrl)) {
                onError(new Error("No capture URL for this account"));
                return;
            }
            PromotionRepository repository = new PromotionRepository();
            // The current view name is read once and serves as both name and screen for a capture.
            String screen = EventManager.getInstance().getCurrentView();
            JSONObject body = new JSONObject();
            switch (mode) {
                case MODE_CAPTURE_SCREEN:
                    body.put("category", "view");
                    body.put("name", screen);
                    body.put("screen", screen);
                    uploadScreenshot(repository, captureUrl, screen);
                    repository.sendCaptureData(captureUrl, body, this);
                    break;
                case MODE_RECAPTURE_SCREEN:
                    // data is the id of the screen that is captured again (its list row's name)
                    body.put("category", "view");
                    body.put("id", data);
                    body.put("screen", screen);
                    // The screenshot path is the id of the re-captured screen, not the current
                    // view name.
                    uploadScreenshot(repository, captureUrl, String.valueOf(data));
                    repository.sendReCaptureResult(captureUrl, body, this);
                    break;
                case MODE_SAVE_SMART_WALKTHRU:
                    body.put("type", "SWT");
                    // Anything other than a JSONArray is replaced by an empty array, so the body
                    // always contains a steps array.
                    body.put("steps", data instanceof JSONArray ? data : new JSONArray());
                    uploadScreenshots(repository, captureUrl, null);
                    repository.postCaptureResult(captureUrl, body, this);
                    break;
                case MODE_SAVE_EDITS:
                    // Without a flow, the body is the empty object, so only the name is sent.
                    body = flow != null ? flow.toJsonWithEdits() : body;
                    body.put("name", data);
                    uploadScreenshots(repository, captureUrl, promotionId);
                    // With a promotion id, the flow is posted to captureUrl followed by a slash
                    // and the id (for example, the base URL plus /42). Without one, it goes to the
                    // base URL.
                    repository.postCaptureResult(promotionId != null ? captureUrl + "/" + promotionId : captureUrl, body, this);
                    break;
                default:
                    onError(new Error("Unknown save mode " + mode));
                    break;
            }
        } catch (Exception e) {
            // Any exception raised while building the body, including a JSONException from put,
            // ends in the same retry dialog.
            onError(new Error(e.getMessage()));
        }
    }

    /**
     * A screenshot of the whole current screen, when the app config allows screenshots.
     */
    public final void uploadScreenshot(PromotionRepository repository, String url, String path) {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        AppConfig config = ActivityTracker2.getInstance().getSdkData();
        // No screenshot is taken when there is no activity or config, or when screenshot mode is
        // off. The save itself still goes ahead.
        if (activity == null || config == null || "off".equals(config.getScreenshotMode())) {
            return;
        }
        View root = ViewUtils.getRootView(activity);
        if (root != null) {
            // The whole-screen shot is always sent with index 0 and the current time.
            repository.uploadBytes(url, JsonParser.toImageBytes(ViewUtils.getViewFrame(root)), "0", path,
                    String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Screenshots are held either as bytes (captured steps) or as already encoded text (Smart
     * Walk-Thru recording).
     */
    public final void uploadScreenshots(PromotionRepository repository, String url, String path) {
        if (screenshots == null) {
            return;
        }
        // One timestamp is shared by every screenshot in the batch.
        String timestamp = String.valueOf(System.currentTimeMillis());
        for (Object entry : screenshots.entrySet()) {
            Map.Entry screenshot = (Map.Entry) entry;
            String index = String.valueOf(screenshot.getKey());
            if (screenshot.getValue() instanceof byte[]) {
                repository.uploadBytes(url, (byte[]) screenshot.getValue(), index, path, timestamp);
            } else if (screenshot.getValue() instanceof String) {
                EventManager.getInstance().getHttpClient().uploadData(url, (String) screenshot.getValue(), index, path, timestamp);
            }
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Edits get their own confirmation text, and all other modes share one.
        applyPromotion(BubbleState.textState(false, mode == MODE_SAVE_EDITS ? "Edits saved" : "Saved", true));
        // The one-second delay keeps the confirmation visible before the screen moves on.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * Saved edits are previewed again from the console's copy; everything else returns to the
     * power-mode menu.
     */
    public final void finish() {
        if (mode == MODE_SAVE_EDITS && flow != null) {
            launchPromotionFlow(new PromotionPreviewScreen(sdkSession, flow));
        } else {
            launchPromotionFlow(new PowerModeMenu(sdkSession));
        }
    }

    @Override
    public void onError(final Error exception) {
        // A null error is logged with an empty message rather than throwing.
        SdkLogger.error("save failed " + (exception != null ? exception.getMessage() : ""));
        // Posted to the main looper, so the dialog is built on the UI thread whichever thread
        // reports the failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                // With no activity to host a dialog, there is no retry, and the command moves on
                // as if it were cancelled.
                if (activity == null) {
                    finish();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, SdkConstants.alertDialogTheme);
                builder.setTitle("Couldn't Save");
                if (exception != null && !TextUtils.isEmpty(exception.getMessage())) {
                    builder.setMessage(exception.getMessage());
                }
                builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Try Again reruns the whole save, including the screenshot uploads.
                        save();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                showDialog(builder);
            }
        });
    }
}
