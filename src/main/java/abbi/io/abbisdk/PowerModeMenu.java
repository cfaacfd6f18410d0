/*
 * Runs the in-app power mode menu. It shows either a sliding panel or, over dialogs and small
 * windows, a list dialog, and turns each choice into a repository request whose callback class
 * continues the flow. Preview and simulate first fetch campaigns and then open the promotions
 * activity; simulate also fetches goals before opening it. Capture and captured items launch
 * controllers through launchPromotionFlow. Static helpers let the listener and callback classes
 * reach the instance methods, and bus broadcasts rebuild the panel, resync the app or upload logs.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PowerModeMenu extends SdkHostController implements PowerModePanelListener {
    /**
     * The sliding panel. It stays null when no activity was current at construction, is created on
     * demand in onDismiss and is rebuilt on a configuration change.
     */
    public SlidingPanelView overlayView;

    public PowerModeMenu(ActivityHost session) {
        super(session);
        // The panel is built and the session activated only when an activity is current; otherwise
        // neither happens here.
        Activity rootActivity = ActivityTracker2.getInstance().getCurrentActivity();
        if(rootActivity != null) {
            boolean isAllowToEdit = sdkSession.getSettings().isAllowToEdit();
            overlayView = new PowerModePanel(rootActivity, this, isAllowToEdit);
            sdkSession.activate();
        }
    }

    /**
     * These static entry points are used by the dialog listeners, callbacks and runnables, and
     * each one forwards to the matching instance method on the given menu.
     */
    public static void requestElementsAndScreens(PowerModeMenu menu) {
        menu.loadElementsAndScreens();
    }

    public static void loadCampaignsFor(PowerModeMenu menu, int activityState) {
        menu.loadPowerModeCampaigns(activityState);
    }

    public static void showCaptureDialogFrom(PowerModeMenu menu, Context context) {
        menu.showCaptureDialog(context);
    }

    public static void showMessageDialogFrom(PowerModeMenu menu, String titleMessage) {
        menu.showMessageDialog(titleMessage);
    }

    public static void onElementsLoaded(PowerModeMenu menu, List screens, List elements) {
        menu.startElementsFlow(screens, elements);
    }

    public static void requestPowerModeGoals(PowerModeMenu menu) {
        menu.loadPowerModeGoals();
    }

    public static void openPowerModeFrom(PowerModeMenu menu, int activityState) {
        menu.openPowerModeActivity(activityState);
    }

    @Override
    public boolean isSessionReady() {
        // An open panel is hidden and counts as ready without asking the parent; otherwise the
        // parent decides.
        if(overlayView != null && overlayView.isShown()) {
            overlayView.hide(true);
            return true;
        }
        else {
            return super.isSessionReady();
        }
    }

    @Override
    public void registerPromotionListener() {
        super.registerPromotionListener();
        try {
            if (getPromotionManager() != null) {
                sdkSession.getOverlay().setActionListener(this);
                applyPromotion(BubbleState.activeState());
                PromotionRegistry.getInstance().setPromotions(null);
                ElementStateManager.getInstance().stopRefresh();
                AssetImageCache.getInstance().loadImage(IconPaths.airplaneBluePath, null);
                AssetImageCache.getInstance().loadImage(IconPaths.airplaneWhitePath, null);
                AssetImageCache.getInstance().loadImage(IconPaths.searchIconPath, null);
                AssetImageCache.getInstance().loadImage(IconPaths.arrowBackPath, null);
            }

        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        Activity rootActivity = ActivityTracker2.getInstance().getCurrentActivity();
        if(rootActivity != null && !(rootActivity instanceof WMPromotionsActivity)) {
            if(isPanelMode()) {
                applyPromotion(BubbleState.defaultState());
                if (overlayView == null) {
                    boolean isAllowToEdit = sdkSession.getSettings().isAllowToEdit();
                    overlayView = new PowerModePanel(rootActivity, this, isAllowToEdit);
                }
                overlayView.show();
            } else {
                showActionDialog(rootActivity);
            }
        }
    }

    /**
     * The sliding panel needs the app's full-size window; over a dialog or a small window the menu
     * is offered as an action dialog instead.
     */
    public final boolean isPanelMode() {
        return !ViewUtils.isDialogOrSmallScreen();
    }

    @Override
    public void onNewCapture() {
        Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        if(currentActivity != null) {
            showCaptureDialog(currentActivity);
        }
    }

    @Override
    public void onDismissed() {
        applyPromotion(BubbleState.activeState());
    }

    @Override
    public void onExitPowerMode() {
        resetSession();
    }

    @Override
    public void onPreview() {
        loadPowerModeCampaigns(WMPromotionsActivity.STATE_PREVIEW);
    }

    @Override
    public void onSimulate() {
        loadPowerModeCampaigns(WMPromotionsActivity.STATE_SIMULATE);
    }

    @Override
    public void onCapturedItems() {
        loadElementsAndScreens();
    }

    @Override
    public void onAppInfo() {
        Context currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        if(currentActivity != null) {
            boolean isAllowToEdit = sdkSession.getSettings().isAllowToEdit();
            Intent activityIntent = new Intent(currentActivity, WMPromotionsActivity.class);
            activityIntent.putExtra("activity_state", WMPromotionsActivity.STATE_APP_INFO);
            activityIntent.putExtra("is_allow_to_edit", isAllowToEdit);
            currentActivity.startActivity(activityIntent);
        }
    }

    /**
     * Fetches the captured elements and screens for the app id and auth token;
     * ElementsAndScreensCallback receives the result. A null session makes this call do nothing.
     */
    public final void loadElementsAndScreens() {
        if(sdkSession == null) return;
        PromotionRepository promotionRepository = new PromotionRepository();
        promotionRepository.fetchElements(sdkSession.getSettings().getAppId(), sdkSession.getSettings().getAuthToken(),
                new ElementsAndScreensCallback(this));
    }

    /**
     * Second step of simulate, after the campaigns load. A null session or a missing app id means
     * no request is sent, so neither the activity nor an error dialog follows.
     */
    public final void loadPowerModeGoals() {
        if(sdkSession == null) return;
        PromotionRepository promotionRepository = new PromotionRepository();
        if(sdkSession.getSettings().getAppId() != null) {
            promotionRepository.fetchGoals(sdkSession.getSettings().getAppId(), sdkSession.getSettings().getAuthToken(),
                    new GoalsCallback(this));
        }
    }

    /**
     * Builds the three-item capture chooser. The same list object goes to
     * CaptureTypeClickListener, so the clicked index resolves to the label that was shown.
     */
    public final void showCaptureDialog(Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, SdkConstants.alertDialogTheme);
        alert.setTitle("Capture");
        List<String> powerModeNames = new ArrayList<>();
        powerModeNames.add("Capture Screen");
        powerModeNames.add("Capture Element");
        powerModeNames.add("Capture Smart Walk-Thru");

        alert.setItems(powerModeNames.toArray(new CharSequence[0]), new CaptureTypeClickListener(this, powerModeNames));
        alert.setNegativeButton("Cancel", new CaptureCancelListener(this));
        showDialog(alert);
    }

    /**
     * Shows a message as the title of a dialog with a single OK button on the current activity.
     * Any exception while building or showing the dialog is only logged.
     */
    public final void showMessageDialog(String  titleMessage) {
        try {
            Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
            AlertDialog.Builder alert = new AlertDialog.Builder(currentActivity, SdkConstants.alertDialogTheme);

            alert.setTitle(titleMessage);
            String okCancel = "OK";
            alert.setNegativeButton(okCancel, new ErrorOkListener(this));
            showDialog(alert);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    @Override
    public void onBroadcast(String key, Bundle data) {
        super.onBroadcast(key, data);
        switch (key) {
            case "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED":
                // The panel is rebuilt only if one already existed, and the new instance replaces
                // the old reference.
                if(overlayView != null) {
                    try {
                        Activity rootActivity = ActivityTracker2.getInstance().getCurrentActivity();
                        if(rootActivity != null) {
                            boolean isAllowToEdit = sdkSession.getSettings().isAllowToEdit();
                            overlayView = new PowerModePanel(rootActivity, this, isAllowToEdit);
                        }
                    } catch (Exception e) {
                        SdkLogger.error(e.getMessage());
                    }
                }
                break;

            case "walkme.sdk.KEY_SYNC_APP":
                try {
                    Handler handler = new Handler(Looper.getMainLooper());
                    Runnable runnable = new SyncAppRunnable(this);
                    // The sync controller starts 1000 ms later on the main thread through
                    // SyncAppRunnable.
                    handler.postDelayed(runnable, 1000);
                } catch (Exception e) {
                    SdkLogger.error(e.getMessage());
                }
                break;

            case "walkme.sdk.KEY_SEND_LOGS":
                try {
                    String appUrl = sdkSession.getSettings().getAppUrl();
                    // Without an app URL the upload is abandoned, and the return leaves
                    // onBroadcast early.
                    if(appUrl == null) {
                        SdkLogger.error("No appUrl!");
                        return;
                    }

                    // The template's ${ROUTE} placeholder becomes "logs", the auth token becomes
                    // the first query parameter, and each user-data field is appended URL-encoded
                    // as UTF-8. For example, a template ending in /${ROUTE}, token t and one field
                    // id with value "a b" give a URL ending in /logs?auth=t&id=a+b.
                    appUrl = appUrl.replace("${ROUTE}", "logs");
                    StringBuilder url = new StringBuilder(String.format("%s?auth=%s", appUrl, sdkSession.getSettings().getAuthToken()));
                    JSONObject parameters = UserData.getInstance().toJson();
                    Iterator<String> keys = parameters.keys();
                    while (keys.hasNext()) {
                        String key1 = keys.next();
                        url.append(String.format("&%s=%s", key1, URLEncoder.encode(parameters.get(key1).toString(), "utf-8")));
                    }
                    PromotionRepository promotionRepository = new PromotionRepository();
                    promotionRepository.uploadFile(url.toString(), SdkLogger.getLogDirectory(),
                            sdkSession.getSettings().getAppKey(), sdkSession.getSettings().getAuthToken());
                } catch (Exception e) {
                    SdkLogger.error("Error on sending logs " +  e.getMessage());
                }

                break;

            default:
                break;
        }
    }

    /**
     * Starts the promotions activity in the given state with the current edit permission, then
     * launches the preview controller as well. With no current activity, neither happens.
     */
    public final void openPowerModeActivity(int activityState) {
        Context context = ActivityTracker2.getInstance().getCurrentActivity();
        if(context != null) {
            boolean isAllowToEdit = sdkSession.getSettings().isAllowToEdit();
            Intent intent = new Intent(context, WMPromotionsActivity.class);
            intent.putExtra("activity_state", activityState);
            intent.putExtra("is_allow_to_edit", isAllowToEdit);
            context.startActivity(intent);
            launchPromotionFlow(new PromotionPreviewScreen(sdkSession));
        }
    }

    /**
     * Launches the controller that presents the fetched screens and elements.
     */
    public final void startElementsFlow(List pages, List elements){
        launchPromotionFlow(new ScreenElementsLoader(sdkSession, pages, elements));
    }
    /**
     * Sends two separate requests. The campaigns request carries the activity state forward in its
     * callback; the labels request only fills the cache. Nothing orders their replies, so the flow
     * does not wait for the labels.
     */
    public final void loadPowerModeCampaigns(final int activityState) {
        if(sdkSession == null) return;
        PromotionRepository promotionRepository = new PromotionRepository();
        promotionRepository.fetchPromotions(null, sdkSession.getSettings().getAppKey(),
                sdkSession.getSettings().getAuthToken(), new CampaignsCallback(this, activityState));

        promotionRepository.fetchCampaignLabels(sdkSession.getSettings().getAppKey(),
                sdkSession.getSettings().getAuthToken(), new CampaignsAddCallback(this));
    }

    /**
     * Menu used when the panel can't be shown. The six labels are in the same order as the case
     * numbers in AdminActionClickListener, so reordering one list means reordering the other.
     */
    public final void showActionDialog(final Context context) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context, SdkConstants.alertDialogTheme);
            alert.setTitle("What would you like to do?");
            alert.setItems(new String[]{"Capture", "Preview", "Simulate", "Captured Items", "App Info",
                    "Exit Power Mode"}, new AdminActionClickListener(this, context));
            alert.setNegativeButton("Cancel", new AdminActionCancelListener(this));
            showDialog(alert);
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
    }

}
