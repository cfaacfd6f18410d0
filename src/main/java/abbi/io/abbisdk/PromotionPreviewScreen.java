/*
 * Drives the admin preview of a campaign. It fetches campaigns, shows the chosen promotion through
 * CampaignManager, listens to walkthrough events, and offers dialogs to refresh, jump to a step,
 * change language, simulate, or edit a step. State lives in public fields that the small listener
 * and task classes read and write, above all promotion, stepIndex, autoPlay, previewView and
 * overlay. Network answers arrive in callback classes that post Runnable tasks to the main looper,
 * and these call back into this class. A refresh runs reloadCampaign, then
 * RefreshCampaignCallback, then RefreshDoneTask or RefreshErrorTask, and ends in showPromotion or
 * the AutoSteps dialog.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionClass;
import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;
import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PromotionPreviewScreen extends SdkHostController implements WalkthroughListener, PreviewActions {
    /**
     * Preview bar used for SWT promotions. While it is shown, the bubble is kept in default state
     * instead of walkthrough state.
     */
    public PreviewSurface previewView;
    /**
     * The promotion under preview. On refresh it is replaced by the fetched copy with the same id,
     * and most listener classes read it.
     */
    public WMPromotionObject promotion = null;
    /**
     * Language value taken from languageMap for the picked label. When set, refreshCampaign
     * fetches it in preference to defaultLanguage.
     */
    public String pendingLanguage;
    /**
     * Label shown as selected; ShowLanguagesTask highlights the item equal to it.
     */
    public String currentLanguage;
    /**
     * Map from label to language value, filled by the last languages fetch. It is cleared when
     * listeners register, and LanguageClickListener ignores picks while it is null.
     */
    public HashMap languageMap;
    /**
     * Labels of the last admin menu, rebuilt on each showAdminActionDialog call.
     */
    public String[] menuItems;
    /**
     * Used by refreshCampaign when pendingLanguage is empty; set from UserData in
     * registerPromotionListener.
     */
    public String defaultLanguage;
    /**
     * App configuration from ActivityTracker2. While it is null, the edit checks return false and
     * menus omit Change Language.
     */
    public AppConfig user;
    /**
     * Spotlight overlay built by onStepTransition for a paused automated step; dismissOverlay
     * removes it.
     */
    public OverlayView overlay = null;
    /**
     * Zero-based step at which the next showPromotion starts; null means the flow's default start.
     */
    public Integer stepIndex = null;
    /**
     * Set true by the Auto pause item and false by Play automatically; showPromotion passes it to
     * setAutomationPaused on each automated step.
     */
    public boolean autoPlay = false;

    public PromotionPreviewScreen(ActivityHost sdkSession) {
        super(sdkSession);
    }

    /**
     * Previews a given flow. It puts the bubble in suggestion state and reloads the flow from the
     * server with the AutoSteps prompt allowed.
     */
    public PromotionPreviewScreen(ActivityHost sdkSession, PromotionFlow promotion) {
        super(sdkSession);
        this.promotion = promotion;
        applyPromotion(BubbleState.suggestionState());
        reloadCampaign(true);
    }

    /**
     * Previews a flow from a given step without a server reload; the preview bar is built only for
     * SWT flows while an activity is present.
     */
    public PromotionPreviewScreen(ActivityHost sdkSession, PromotionFlow promotion, int startStepIndex) {
        this(sdkSession);
        Activity currentActivity;

        this.promotion = promotion;
        currentActivity = ActivityTracker2.getInstance().getCurrentActivity();

        if (promotion.isSWT() && promotion != null && currentActivity != null) {
            previewView = new PromotionPreviewBar(currentActivity, promotion, this, canEditWalkthrough());
        }

        // Stores the flow, then starts the walkthrough at startStepIndex; this path does not
        // register the screen as walkthrough listener.
        registerPromotion(promotion);
        attachStep(promotion, startStepIndex);
    }

    /**
     * A shown preview bar is hidden and the session counts as ready at once; otherwise the parent
     * decides.
     */
    @Override
    public boolean isSessionReady() {
        if (previewView != null && previewView.isShown()) {
            previewView.hide(true);
            return true;
        }

        return super.isSessionReady();
    }

    /**
     * After the parent registers, this screen becomes the walkthrough listener once a promotion
     * manager exists. Language state is reset from UserData on every call.
     */
    @Override
    public void registerPromotionListener() {
        Activity currentActivity;

        super.registerPromotionListener();
        if (getPromotionManager() != null) {
            CampaignManager.getInstance().setWalkthroughListener(this);
            currentActivity = ActivityTracker2.getInstance().getCurrentActivity();

            if (promotion != null) {
                // The walkthrough bubble is skipped while the campaign list activity is on top.
                if (!(currentActivity instanceof WMPromotionsActivity)) {
                    applyPromotion(BubbleState.walkthroughState(null));
                }
            }
        }
        user = ActivityTracker2.getInstance().getSdkData();

        if (user != null) {
            currentLanguage = UserData.getInstance().getLanguage();
            // Dropped so that the next ShowLanguagesTask supplies the map anew.
            languageMap = null;
            defaultLanguage = UserData.getInstance().getPushToken();
        }
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        dismissOverlay();

        // Loads the translations kept in secure storage, if any, back into LanguageManager after
        // the overlay is removed.
        JSONObject translations = SecuredStorage.getInstance().readJson("TRANSLATION_DATA");
        if (translations != null) {
            LanguageManager.getInstance().loadTranslations(translations);
        }
    }

    @Override
    public void onPreviewAnother() {
        reloadPreview();
    }

    @Override
    public void onStopPreview() {
        stopPreview();
    }

    /**
     * Restores the bubble state first; the language list is fetched and shown later by
     * LanguagesCallbackImpl.
     */
    @Override
    public void onChangeLanguage() {
        refreshViewState();
        showLanguageDialog();
    }

    /**
     * Clears the chosen step when CampaignManager's current promotion has a different id from the
     * previewed one, so the refresh starts at the default step; then refreshes with language
     * handling.
     */
    @Override
    public void onRefresh() {
        WMPromotionObject currentPromotion;

        currentPromotion = CampaignManager.getInstance().getCurrentPromotionObject();
        if (promotion != null && currentPromotion != null) {
            if (!promotion.getPromotionId().equals(currentPromotion.getPromotionId())) {
                stepIndex = null;
            }
        }
        refreshCampaign();
    }

    /**
     * Closes shown campaigns, sets the bubble active and fetches the campaign list again;
     * CampaignsCallbackImpl then opens the list screen.
     */
    public final void reloadPreview() {
        dismissAllCampaigns();
        applyPromotion(BubbleState.activeState());
        fetchCampaigns();
    }

    @Override
    public int getPowerModeState() {
        return PowerModeManager.STATE_PREVIEW;
    }

    /**
     * Default bubble while the preview bar is visible, plain walkthrough bubble otherwise.
     */
    @Override
    public void refreshViewState() {
        if (previewView != null && previewView.isShown() == true) {
            applyPromotion(BubbleState.defaultState());
        } else {
            applyPromotion(BubbleState.walkthroughState(null));
        }
    }

    /**
     * Offers editing only when settings allow edits, the promotion is a walkthrough not connected
     * through its events data, and user data exists. Even then it returns false when the
     * walkthrough is active and either account approval is on or the session cannot publish.
     * Example: with approval off, publishing allowed and an active walkthrough, the result is
     * true; with approval on and an active walkthrough, it is false. Errors are logged and give
     * false.
     */
    public final boolean canEditWalkthrough() {
        boolean showEdit = false;

        try {
            if (sdkSession.getSettings().isAllowToEdit()) {
                if (promotion != null && promotion.isWalkthrough() && !promotion.getPromotionEventsData().isConnected()) {
                    if (user != null) {
                        showEdit = !((user.isAccountApprovalEnabled() || !sdkSession.getSettings().canPublish()) && isWalkthroughActive());
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage());
        }

        return showEdit;
    }

    /**
     * Applies the same rule as canEditWalkthrough, but uses isCurrentWalkthroughActive and casts
     * to PromotionFlow to read the events data; a failed cast is caught and gives false.
     */
    public final boolean canEditWalkthroughNow() {
        boolean showEdit = false;
        WMPromotionObject promotion;

        try {
            promotion = this.promotion;
            if (sdkSession.getSettings().isAllowToEdit()
                    && promotion != null && promotion.isWalkthrough() && !((PromotionFlow) promotion).getPromotionEventsData().isConnected()) {
                if (user != null) {
                    showEdit = !((user.isAccountApprovalEnabled() || !sdkSession.getSettings().canPublish()) && isCurrentWalkthroughActive());
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage());
        }

        return showEdit;
    }

    /**
     * Resets the overlay through ViewUtils and drops the reference; does nothing when no overlay
     * is set.
     */
    public final void dismissOverlay() {
        if (overlay != null) {
            ViewUtils.resetView(overlay);
            overlay = null;
        }
    }

    /**
     * Shows a number picker from 1 to the flow's step count, and OK goes to GoToStepClickListener.
     * Only PromotionFlow promotions get the dialog, and only while an activity is current.
     */
    public final void showGoToStepDialog() {
        try {
            if (promotion instanceof PromotionFlow) {
                Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();

                if (currentActivity == null)
                    return;

                NumberPicker picker = new NumberPicker(currentActivity);
                picker.setMaxValue(((PromotionFlow) promotion).getStepCount());
                picker.setMinValue(1);
                picker.setWrapSelectorWheel(false);
                // Keeps the picker's text field from taking focus, so the value changes only
                // through the wheel.
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                tintNumberPicker(picker);

                FrameLayout layout = new FrameLayout(currentActivity);
                // The picker is centred at a width parsed by JsonParser from "200px", and its
                // height wraps its content.
                layout.addView(picker, new FrameLayout.LayoutParams(JsonParser.parseDimension("width", "200px", 1), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, SdkConstants.alertDialogTheme);
                builder.setView(layout);
                builder.setPositiveButton("Ok", new GoToStepClickListener(this, picker));
                builder.setNegativeButton("Cancel", new DismissStepDialogListener(this));
                showDialogWithTitle(builder, "Go to Step", null);
            }
        } catch (Exception e) {
            SdkLogger.error("failed to createStartingStepDialog " + e.getMessage());
        }
    }

    /**
     * True only for a walkthrough promotion whose isActive is true; errors read as false.
     */
    public final boolean isWalkthroughActive() {
        boolean isActive = false;
        WMPromotionObject promotion;

        try {
            promotion = this.promotion;
            if (promotion != null && promotion.isWalkthrough() && this.promotion.isActive()) {
                isActive = true;
            }
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage());
        }

        return isActive;
    }

    /**
     * The same test as isWalkthroughActive; canEditWalkthroughNow and the edit paths use this one.
     */
    public final boolean isCurrentWalkthroughActive() {
        boolean isActive = false;
        WMPromotionObject promotion;

        try {
            promotion = this.promotion;
            if (promotion != null && promotion.isWalkthrough() && promotion.isActive()) {
                isActive = true;
            }
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage());
        }

        return isActive;
    }

    /**
     * When multi-language is on and a language is known, it fetches that language's translation
     * map first and lets PendingLanguageFetchCallback reload. The picker's pendingLanguage wins
     * over defaultLanguage. Otherwise, or if starting the fetch throws, it reloads at once with
     * the AutoSteps prompt allowed.
     */
    public final void refreshCampaign() {
        PendingLanguageFetchCallback languageFuture;

        try {
            if (user != null && user.isMultiLanguageEnabled() && (!TextUtils.isEmpty(pendingLanguage)
                    || !TextUtils.isEmpty(defaultLanguage))) {
                languageFuture = new PendingLanguageFetchCallback(this);
                if (!TextUtils.isEmpty(pendingLanguage)) {
                    EventManager.getInstance().fetchLanguageMap(null, pendingLanguage, true, languageFuture);
                } else if (!TextUtils.isEmpty(defaultLanguage)) {
                    EventManager.getInstance().fetchLanguageMap(defaultLanguage, languageFuture);
                }
            } else {
                reloadCampaign(true);
            }
        } catch (Exception e) {
            SdkLogger.error("failed to get language anf refresh campaign");
            reloadCampaign(true);
        }
    }

    /**
     * Reports that the current step's element was not found. The title carries the one-based step
     * number, so index 2 gives "Can't Find Step - 3". The message names the screen and element
     * label only when the step has an element. The Edit button appears only when
     * canEditWalkthroughNow is true. Showing is posted to the main looper.
     */
    public final void showCantFindStepDialog() {
        Activity currentActivity;

        currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        if (currentActivity != null && promotion instanceof PromotionFlow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, SdkConstants.alertDialogTheme);
            builder.setTitle("Can't Find Step - " + (((PromotionFlow) promotion).getCurrentIndex() + 1));
            PromotionStep currentStep = ((PromotionFlow) promotion).getCurrentStep();
            if (currentStep != null && currentStep.getElement() != null) {
                builder.setMessage("Screen: " + currentStep.getFilterView() + "\nText: " + currentStep.getElement().getLabel());
            }
            if (canEditWalkthroughNow()) {
                builder.setPositiveButton("Edit Walk-thru", new EditWalkthroughListener(this, currentActivity));
            }
            builder.setNegativeButton("ok, got it", new NoopOkListener(this));

            new Handler(Looper.getMainLooper()).post(new ShowCantFindStepTask(this, builder));
        }
    }

    /**
     * Makes the same three-way choice as EditWalkthroughListener: the published warning for an
     * active walkthrough, the one-time caution, or straight to step actions. Nothing happens
     * without a current activity.
     */
    public final void showSimulateOptions() {
        Activity currentActivity;

        currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        if (currentActivity == null)
            return;

        if (isCurrentWalkthroughActive()) {
            showPublishedDialog(currentActivity);
        } else if (!sdkSession.getSettings().isCautionShown()) {
            showEditCaution(currentActivity);
        } else {
            showStepActions(currentActivity);
        }
    }

    /**
     * Starts a languages fetch; ShowLanguagesTask fills and shows this builder later. The builder
     * is created here on the calling thread, with the current activity as context.
     */
    public final void showLanguageDialog() {
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, SdkConstants.alertDialogTheme);

            new PromotionRepository().fetchLanguages(sdkSession.getSettings().getAppKey(), sdkSession.getSettings().getAuthToken(), new LanguagesCallbackImpl(this, builder));
        } catch (Exception e) {
            SdkLogger.error("");
        }
    }

    /**
     * Asks the user to capture an element for the current step, quoting its display text. Capture
     * is offered only when canEditWalkthroughNow is true and settings allow edits. Cancel is
     * always present.
     */
    public final void showPendingCaptureDialog() {
        Activity currentActivity;

        currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        if (currentActivity != null && promotion instanceof PromotionFlow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, SdkConstants.alertDialogTheme);
            builder.setTitle("This Step is Pending Capture");
            PromotionStep currentStep = ((PromotionFlow) promotion).getCurrentStep();
            if (currentStep != null) {
                builder.setMessage("Capture an element for the step with text <<" + currentStep.getDisplayText() + ">>");
            }
            if (canEditWalkthroughNow()) {
                // This local shadows the stepIndex field; it holds the flow's current index, not
                // the chosen start step.
                int stepIndex = ((PromotionFlow) promotion).getCurrentIndex();
                if (sdkSession.getSettings().isAllowToEdit()) {
                    builder.setPositiveButton("Capture", new PreviewCaptureClickListener(this, stepIndex));
                }
            }
            builder.setNegativeButton("Cancel", new NoOpCancelListener(this));
            showDialog(builder);
        }
    }

    public final void showAdminActionDialog() {
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, SdkConstants.alertDialogTheme);


            // PreviewAdminActionClickListener matches these labels by text, so any label change must be
            // made in both places.
            if (user != null && user.isMultiLanguageEnabled()) {
                // Full menu for editors; Change Language appears only with multi-language on. The
                // refresh label names the chosen step one-based, so stepIndex 4 gives "Refresh
                // Campaign (step 5)", and a null stepIndex adds nothing.
                menuItems = new String[]{"Edit Walk-Thru",
                        "Refresh Campaign" + (stepIndex != null ? " (step " + (stepIndex + 1) + ")" : ""),
                        "Go to Step", "Change Language", "Preview Another Campaign", "Stop Preview"};
            } else {
                menuItems = new String[]{"Edit Walk-Thru",
                        "Refresh Campaign" + (stepIndex != null ? " (step " + (stepIndex + 1) + ")" : ""),
                        "Go to Step", "Preview Another Campaign", "Stop Preview"};

            }

            // Without edit rights this list replaces the one above and drops Edit Walk-Thru and Go
            // to Step.
            if (!canEditWalkthroughNow()) {
                if (user != null && user.isMultiLanguageEnabled()) {
                    menuItems = new String[]{
                            "Refresh Campaign" + (stepIndex != null ? " (step " + (stepIndex + 1) + ")" : ""),
                            "Change Language", "Preview Another Campaign", "Stop Preview"};
                } else {
                    menuItems = new String[]{
                            "Refresh Campaign" + (stepIndex != null ? " (step " + (stepIndex + 1) + ")" : ""),
                            "Preview Another Campaign", "Stop Preview"};

                }
            }

            builder.setItems(menuItems, new PreviewAdminActionClickListener(this));
            builder.setNegativeButton("Cancel", new DismissCancelListener(this));
            // The subtitle is the promotion's quoted name and position from describePromotion, or
            // empty text when no promotion is set.
            showDialogWithTitle(builder, "Preview", promotion != null ? describePromotion(promotion) : "");
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Offers the two simulate modes, and Cancel leaves simulate through ExitSimulateListener.
     * SimulateNoticeTask shows the dialog, with its notice, from a main-looper post.
     */
    public final void showSimulateModeDialog() {
        Activity activity;

        try {
            activity = ActivityTracker2.getInstance().getCurrentActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, SdkConstants.alertDialogTheme);
            builder.setItems(new String[]{"Simulate as new user", "Simulate my past activity"}, new SimulateModeClickListener(this));
            builder.setNegativeButton("Cancel", new ExitSimulateListener(this));

            new Handler(Looper.getMainLooper()).post(new SimulateNoticeTask(this, builder));
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    // Schedules a relaunch of the app (notification or alarm) and then exits the process.
    public final void resetAppForSimulate(Activity activity) {
        // Needs an activity, a package manager and a launch intent for the app's package; if any
        // is missing, nothing is scheduled and the process keeps running.
        if (activity != null) {
            try {
                PackageManager pm = activity.getPackageManager();
                if (pm != null) {
                    Intent intent = pm.getLaunchIntentForPackage(activity.getPackageName());
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same
                        // request code before this one is created, so only this relaunch intent
                        // stays live.
                        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 223344, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        // Above Android P the relaunch is a high-priority notification the user
                        // must tap; on P and below an alarm fires the intent 100 ms after now.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            createSimulateChannel(activity);
                            Context context = SdkCore.resolveApplication();
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "WalkMeSDK")
                                    .setSmallIcon(context != null ? context.getApplicationInfo().icon : 0)
                                    .setContentTitle("Start Simulate")
                                    .setContentText("Tap to open the app in Simulate mode")
                                    .setContentIntent(pendingIntent)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH);
                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
                            // The notification id is a random value from 0 to 999.
                            notificationManager.notify((int) (Math.random() * 1000), builder.build());
                        } else {
                            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                            if (alarmManager != null) {
                                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                            }
                        }
                        // Reached on both branches once a launch intent exists; the process ends
                        // here.
                        Runtime.getRuntime().exit(0);
                    }
                }
            } catch (Exception e) {
                SdkLogger.error("Error reset app for simulate: " + e.getMessage());
            }
        }
    }

    /**
     * Registers the high-importance channel that the simulate notification uses; its id must match
     * the channel id given to the builder in resetAppForSimulate. It is only called above Android
     * P, where notification channels exist.
     */
    public final void createSimulateChannel(Activity activity) {
        NotificationChannel channel = new NotificationChannel("WalkMeSDK", "WMSimulate", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("walkMe start simulate mode");
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Sends two separate requests: all promotions, with no id filter, and the campaign labels. The
     * promotions callback opens the list screen, and the labels callback fills the registry.
     * Nothing is sent without a session.
     */
    public final void fetchCampaigns() {
        PromotionRepository promotionRepository;

        if (sdkSession == null)
            return;

        promotionRepository = new PromotionRepository();
        promotionRepository.fetchPromotions(null, sdkSession.getSettings().getAppKey(), sdkSession.getSettings().getAuthToken(), new CampaignsCallbackImpl(this));
        promotionRepository.fetchCampaignLabels(sdkSession.getSettings().getAppKey(), sdkSession.getSettings().getAuthToken(), new CampaignListCallbackImpl(this));
    }

    /**
     * Closes shown campaigns and hands control back to the power mode menu.
     */
    public final void stopPreview() {
        SdkLogger.debug("Stop preview");
        dismissAllCampaigns();
        PowerModeMenu menu = new PowerModeMenu(sdkSession);
        launchPromotionFlow(menu);
    }

    /**
     * Builds a quoted name and adds the one-based position for walkthroughs. For example, a
     * walkthrough at index 1 of 4 steps gives "Tour" (2/4) followed by a space. On an error the
     * text built so far is returned.
     */
    public final String describePromotion(WMPromotionObject selection) {
        StringBuilder namebuilder = new StringBuilder();

        namebuilder.append("\"");
        try {
            namebuilder.append(selection.getName());
            namebuilder.append("\"");
            if (selection.isWalkthrough()) {
                PromotionFlow promotionFlow = (PromotionFlow) selection;
                namebuilder.append(" (");
                namebuilder.append(promotionFlow.getCurrentIndex() + 1);
                namebuilder.append("/");
                namebuilder.append(promotionFlow.getStepCount());
                namebuilder.append(") ");
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }

        return namebuilder.toString();
    }

    /**
     * After the parent shows, rebuilds the walkthrough bubble from CampaignManager's current
     * promotion when that promotion is a walkthrough.
     */
    @Override
    public void onShow() {
        WMPromotionObject current;
        PromotionFlow flow;
        StepSnapshot action;

        super.onShow();

        current = CampaignManager.getInstance().getCurrentPromotionObject();
        if (current != null && current.isWalkthrough()) {
            flow = (PromotionFlow) current;
            action = new StepSnapshot(flow, true, isNotSwt(flow), false);
            applyPromotion(BubbleState.walkthroughState(action));
        }
    }

    /**
     * Starts previewing a promotion. For SWT it first builds the preview bar at the chosen step.
     * It then stores the promotion, copies autoPlay into each automated step, and starts a flow
     * from stepIndex or its default start; other promotions are presented directly. The bubble
     * ends in default state when the bar is shown, and in walkthrough state otherwise.
     */
    public final void showPromotion(WMPromotionObject promotion, boolean alwaysPlay) {
        StepSnapshot action;
        PromotionFlow flow;
        PromotionStep currentStep;
        Integer startStepIndex;
        Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();

        // The SWT test reads the field while the bar is built from the argument; every shown
        // caller passes the field itself.
        if (currentActivity != null && this.promotion != null && this.promotion.getCls() == PromotionClass.SWT) {
            try {
                PreviewSurface previewBar = new PromotionPreviewBar(currentActivity, promotion, this, canEditWalkthrough());
                previewView = previewBar;
                if (stepIndex != null) {
                    previewBar.selectStep(stepIndex);
                }
            } catch (Exception e) {
                SdkLogger.error(e.getMessage());
            }
        }
        registerPromotion(promotion);
        if (promotion instanceof PromotionFlow) {
            // Steps are read from the field, which is the same object as the argument in every
            // shown caller.
            PromotionFlow currentFlow = (PromotionFlow) this.promotion;
            if (currentFlow != null) {
                for (PromotionStep step : (List<PromotionStep>) currentFlow.getSteps()) {
                    if (step.isAutomated()) {
                        step.setAutomationPaused(autoPlay);
                    }
                }
            }
        }
        action = null;
        if (promotion instanceof PromotionFlow) {
            currentStep = null;
            flow = (PromotionFlow) promotion;

            startStepIndex = stepIndex;
            // With no chosen step, SWT flows start at their initial step id and others at index 0.
            if (startStepIndex == null) {
                startStepIndex = flow.isSWT() ? flow.getInitialStepId() : 0;
            }

            if (flow.isSWT()) {
                // Only SWT flows look up the start step here, to test its type before starting.
                currentStep = flow.getStepById(startStepIndex);
            }

            if (currentStep != null && currentStep.isStepType5()) {
                // A step of this type starts one second later through StepOpenTask, posted on the
                // current thread's looper.
                new Handler(Looper.myLooper()).postDelayed(new StepOpenTask(this, flow, startStepIndex, this), 1000);
            } else {
                CampaignManager.getInstance().startWalkthrough(flow, startStepIndex);
                CampaignManager.getInstance().setWalkthroughListener(this);
            }
            action = new StepSnapshot(flow, false, isNotSwt(flow), alwaysPlay);
        } else {
            // Non-flow promotions are presented with the trigger source from their events data.
            CampaignManager.getInstance().presentPromotion(promotion, promotion.getPromotionEventsData().getTriggerSource());
        }

        // The same bubble rule as ShowStepTask and onBroadcast: default state while the bar is
        // visible, otherwise walkthrough state with the snapshot built above.
        applyPromotion(previewView != null && previewView.isShown() ? BubbleState.defaultState() : BubbleState.walkthroughState(action));
    }

    @Override
    public void onEnter(PromotionFlow promotion) {

    }

    /**
     * Starts at the given index without registering this screen as walkthrough listener, unlike
     * showPromotion.
     */
    public final void attachStep(PromotionFlow promotion, int startStepIndex) {
        CampaignManager.getInstance().startWalkthrough(promotion, startStepIndex);
    }

    @Override
    public void onStepChanged(PromotionFlow promotion, PromotionStep step) {
        // Steps marked to skip or ignore when not found raise nothing. For others, step type 6
        // gets the pending capture prompt after 500 ms, and any other type gets the
        // can't-find-step dialog.
        if (!step.isSkipOnNotFound() && !step.isIgnoreNotFound()) {
            if (step.getStepType() == 6) {
                new Handler(Looper.getMainLooper()).postDelayed(new ShowPendingCaptureTask(this), 500);
            } else {
                showCantFindStepDialog();
            }
        }
    }

    /**
     * True when neither the given flow nor the previewed promotion is SWT; a null flow gives
     * false, and a null field counts as not SWT.
     */
    public final boolean isNotSwt(PromotionFlow promotion) {
        return promotion != null && promotion.getCls() != PromotionClass.SWT && (this.promotion == null || this.promotion.getCls() != PromotionClass.SWT);
    }

    /**
     * Passes the promotion to PromotionManager twice, once to store and once to save.
     */
    public final void registerPromotion(WMPromotionObject promotion) {
        PromotionManager.getInstance().storePromotion(promotion);
        PromotionManager.getInstance().savePromotion(promotion);
    }

    /**
     * A step picked in the preview bar opens the edit path; the index itself is not used here.
     */
    @Override
    public void onStepSelected(Integer stepIndex) {
        showSimulateOptions();
    }

    @Override
    public void onStart(PromotionFlow promotion) {

    }

    @Override
    public void onStepPlayed(PromotionFlow promotion) {
        StepSnapshot data;

        data = new StepSnapshot(promotion, false, isNotSwt(promotion), false);
        // Moves the preview bar's selection to the played step, matched by its uuid.
        if (previewView != null && previewView instanceof PromotionPreviewBar) {
            PromotionStep currentStep = promotion.getCurrentStep();
            if (currentStep != null) {
                ((PromotionPreviewBar) previewView).selectStep(currentStep.getStepUuid());
            }
        }

        // Applies toggleState(false) only when no bar is visible, before the posted task applies
        // the final bubble.
        if (previewView == null || previewView.isShown() == false) {
            applyPromotion(BubbleState.toggleState(false));
        }

        new Handler(Looper.getMainLooper()).post(new ShowStepTask(this, data));
    }

    @Override
    public void onStepEnd(PromotionFlow promotion) {

    }

    /**
     * Runs post actions only when countEditedSteps is zero. A non-empty action goes to
     * handleConnectAction, and otherwise the post actions are scheduled. Errors are logged.
     */
    @Override
    public void onFinish(PromotionFlow promotion, String action) {
        try {
            if (promotion.countEditedSteps() == 0) {
                if (!TextUtils.isEmpty(action)) {
                    CampaignManager.getInstance().handleConnectAction(action, promotion);
                } else {
                    CampaignManager.getInstance().schedulePostActions(promotion);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("Failed to handle post actions: " + e.getLocalizedMessage());
        }
    }

    /**
     * Stores the new start step and refreshes, which reloads the campaign from the server and
     * starts it at that step.
     */
    @Override
    public void onStepIndexChanged(Integer stepIndex) {
        this.stepIndex = stepIndex;
        refreshCampaign();
    }

    /**
     * Acts only when the new step is automated and its automation is paused. It builds a spotlight
     * overlay around the step's element frame, posts it onto a container, and attaches
     * PreviewOverlayTouchListener with the same frame. It returns early without a view holder or a
     * current activity.
     */
    @Override
    public void onStepTransition(PromotionFlow promotion, PromotionStep previousStep, PromotionStep currentStep, PromotionViewHolder viewHolder) {
        Activity activity;
        Campaign visual;
        ElementDescription description;
        ElementDescriptor selection;
        Rect frame;
        ViewGroup container;
        boolean systemOverlay;
        View target;
        int[] loc;

        activity = ActivityTracker2.getInstance().getCurrentActivity();
        if (viewHolder == null || activity == null) {
            return;
        }
        try {
            if (currentStep.isAutomated() && currentStep.isAutomationPaused() == true) {
                description = null;
                selection = null;
                container = null;
                frame = new Rect();
                // A ready holder takes the frame from its web element description, rounded to
                // whole pixels; otherwise the holder's view supplies its visible rect on screen.
                // With neither, the frame stays empty.
                if (viewHolder.isReady()) {
                    visual = viewHolder.getOwner();
                    if (visual != null) {
                        description = visual.getData();
                        if (description != null) {
                            selection = description.getWebElementDescription();
                        }
                        if (selection != null) {
                            selection.getFrame().round(frame);
                        }
                    }
                } else if (viewHolder.getView() != null) {
                    viewHolder.getView().getGlobalVisibleRect(frame);
                }

                // With a system overlay the frame is made relative to the target's window.
                systemOverlay = ViewUtils.hasWindowOffset();
                // Example: a target at window location (0, 80) shifts a frame top of 300 to 220.
                if (systemOverlay && viewHolder != null && viewHolder.getView() != null) {
                    container = (ViewGroup) ViewUtils.getRootView();
                    target = ViewUtils.getTopViewBeforeDecor(viewHolder.getView());
                    loc = new int[]{0, 0};
                    target.getLocationInWindow(loc);
                    frame.left -= loc[0];
                    frame.right -= loc[0];
                    frame.top -= loc[1];
                    frame.bottom -= loc[1];
                    overlay = new SpotlightOverlayView(activity, frame, target.getWidth(), target.getHeight(), null, true);
                    overlay.setLayoutParams(new RelativeLayout.LayoutParams(target.getWidth(), target.getHeight()));
                } else {
                    // Without a window offset, the overlay covers the activity's decor view at its
                    // current size.
                    container = (ViewGroup) ViewUtils.getDecorView(activity);
                    if (container != null) {
                        overlay = new SpotlightOverlayView(activity, frame, container.getWidth(), container.getHeight(), null, true);
                    }
                }
                // Posted even when container is null, in which case AddOverlayTask adds nothing;
                // the task reads overlay when it runs.
                new Handler(Looper.getMainLooper()).post(new AddOverlayTask(this, container));
                if (overlay != null) {
                    overlay.setOnTouchListener(new PreviewOverlayTouchListener(this, frame, systemOverlay));
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    @Override
    public void onDismiss() {
        Activity activity;

        super.onDismiss();
        activity = ActivityTracker2.getInstance().getCurrentActivity();
        // Skipped while the campaign list activity is on top or while no activity exists.
        if (activity instanceof WMPromotionsActivity || activity == null) {
            return;
        }

        // For an SWT promotion while isOffline is true, the preview bar is shown and built first
        // if needed; otherwise the admin menu opens.
        if (promotion != null && promotion.getCls() == PromotionClass.SWT && isOffline()) {
            applyPromotion(BubbleState.defaultState());

            if (previewView == null) {
                boolean allowToEdit = sdkSession.getSettings().isAllowToEdit();
                previewView = new PromotionPreviewBar(activity, promotion, this, allowToEdit);
            }
            previewView.show();
        } else {
            showAdminActionDialog();
        }
    }

    /**
     * Closes shown campaigns and opens the capture screen for the step. Both index arguments are
     * the same and mode is 1, the same values StepActionListener uses for SWT.
     */
    public final void sendStepAction(int stepIndex) {
        PromotionFlow flow;

        if (promotion != null) {
            flow = (PromotionFlow) promotion;
            dismissAllCampaigns();

            launchPromotionFlow(new CaptureStepScreen(sdkSession, flow, stepIndex, stepIndex, 1, null));
        }
    }

    public final void showStepActions(Context context) {
        String[] menuItem;
        AlertDialog.Builder builder;
        int stepIndex;

        if (promotion == null)
            return;

        // Assumes the promotion is a PromotionFlow; the index is the flow's current step, not the
        // chosen start step.
        stepIndex = ((PromotionFlow) promotion).getCurrentIndex();
        // SWT flows go straight to capture. Other flows get a menu of recapture, add before and
        // add after.
        if (promotion.isSWT()) {
            sendStepAction(stepIndex);
        } else {
            builder = new AlertDialog.Builder(context, SdkConstants.alertDialogTheme);
            menuItem = new String[]{
                    "Recapture step",
                    "Add step before",
                    "Add step after"
            };

            if (!promotion.isCurrentStepWT()) {
                // Keeps items 1 and 2, the two add entries; StepActionListener shifts its index by
                // one to match.
                menuItem = Arrays.copyOfRange(menuItem, 1, 3);
            }
            builder.setItems(menuItem, new StepActionListener(this, stepIndex));
            builder.setNegativeButton("Cancel", new DismissStepActionListener(this));

            new Handler(Looper.getMainLooper()).post(new ShowEditDialogTask(this, builder));
        }
    }

    /**
     * Warns that edits go live as soon as they are saved; OK continues to the step actions. The
     * dialog is shown through a main-looper post.
     */
    public final void showPublishedDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, SdkConstants.alertDialogTheme);
        builder.setTitle("This Walk-Thru is published.");
        builder.setMessage("Any edits you make to it will be available to end users as soon as you save them here.");
        builder.setPositiveButton("OK", new PublishedOkListener(this, context));
        builder.setNegativeButton("Cancel", new PublishedCancelListener(this));

        new Handler(Looper.getMainLooper()).post(new ShowPublishedTask(this, builder));
    }

    /**
     * One-time caution whose only button, handled by EditCautionListener, records it as shown; no
     * Cancel button is set.
     */
    public final void showEditCaution(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, SdkConstants.alertDialogTheme);
        builder.setTitle("Edit with Caution!");
        builder.setMessage("To avoid conflicts, review this Walk-Thru in the console as you edit.");
        builder.setPositiveButton("Got it", new EditCautionListener(this, context));

        new Handler(Looper.getMainLooper()).post(new ShowEditCautionTask(this, builder));
    }

    /**
     * Title-only dialog with a single OK button, built on the current activity.
     */
    public final void showInfoDialog(String msg) {
        AlertDialog.Builder builder;
        Activity currentActivity;

        currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        builder = new AlertDialog.Builder(currentActivity, SdkConstants.alertDialogTheme);
        builder.setTitle(msg);
        builder.setNegativeButton("OK", new DismissOkListener(this));
        showDialog(builder);
    }

    /**
     * Clears shown campaigns and the overlay, shows the loader, and fetches the previewed
     * promotion by id, or all promotions when none is set. RefreshCampaignCallback removes the
     * loader and continues. The flag decides whether an AutoSteps campaign asks for its mode
     * first.
     */
    public final void reloadCampaign(boolean showAutoStepsDialog) {
        PromotionRepository promotionRepository;

        dismissAllCampaigns();
        dismissOverlay();
        promotionRepository = new PromotionRepository();
        addLoaderFragment();
        promotionRepository.fetchPromotions(promotion != null ? promotion.getPromotionId() : null, sdkSession.getSettings().getAppKey(), sdkSession.getSettings().getAuthToken(), new RefreshCampaignCallback(this, showAutoStepsDialog));
    }

    /**
     * Lets the user pick play or pause for automated steps. The flag adds a Cancel button, and it
     * is also handed to AutoStepsModeListener, which passes it on to showPromotion.
     */
    public final void showAutoStepsDialog(boolean cancelable) {
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, SdkConstants.alertDialogTheme);
            builder.setItems(new String[]{"AutoSteps mode: Play automatically", "AutoSteps mode: Auto pause"}, new AutoStepsModeListener(this, cancelable));
            if (cancelable) {
                builder.setNegativeButton("Cancel", new DismissAutoStepsListener(this));
            }
            showDialogWithTitle(builder, "Choose AutoSteps preview mode", "");
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    @Override
    public void onBroadcast(String key, Bundle bundle) {
        String promotionId;
        WMPromotionObject promotion;
        boolean foreground;
        Handler handler;
        Runnable promotionListener;
        StepSnapshot data;
        String[] ids;
        long[] goalIds;
        EventListener newState;

        // The parent handles every key first. Any exception in a case, such as from a null bundle,
        // is logged.
        super.onBroadcast(key, bundle);

        try {
            switch (key) {
                case "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED":
                    // A configuration change re-lays out the SWT preview bar on the main thread.
                    new Handler(Looper.getMainLooper()).post(new SwtCleanupTask(this));
                    break;

                case "walkme.sdk.BUS_KEY_PROMOTION_ACTIVITY_GONE":
                    // The campaign list activity has gone, so control returns to the power mode
                    // menu.
                    PowerModeMenu menu = new PowerModeMenu(sdkSession);
                    launchPromotionFlow(menu);
                    break;

                case "walkme.sdk.BUS_KEY_PROMOTION_CHOSEN":
                    ids = bundle.getStringArray("promotions");
                    goalIds = bundle.getLongArray("goals");

                    // State 1 previews one chosen promotion and state 2 saves the selection for
                    // simulate; other states do nothing.
                    switch (bundle.getInt("state")) {
                        case 1:
                            // Needs exactly one id and a loaded registry; the promotion loads 500
                            // ms later on the main thread.
                            if (ids != null && ids.length == 1 && PromotionRegistry.getInstance().getPromotions() != null) {
                                applyPromotion(BubbleState.suggestionState());
                                handler = new Handler(Looper.getMainLooper());
                                promotionListener = new LoadPromotionTask(this, ids);
                                handler.postDelayed(promotionListener, 500);
                            }
                            break;

                        case 2:
                            // Saving runs 500 ms later through ThreadPools and ends by opening the
                            // simulate mode dialog.
                            ThreadPools.executeParallelDelayed(new SaveSelectionTask(this, ids, goalIds), 500);
                            break;
                    }
                    break;

                case "walkme.sdk.KEY_SHOUTOUT_STARTED":
                    promotionId = bundle.getString("walkme.sdk.PROMOTION_ID");
                    if (TextUtils.isEmpty(promotionId)) {
                        break;
                    }
                    // The bubble is set in both branches. A walkthrough also updates the bar's
                    // selected step and makes this screen the walkthrough listener.
                    promotion = PromotionRegistry.getInstance().findPromotion(promotionId);

                    if (promotion != null && promotion.isWalkthrough()) {
                        PromotionStep promotionStep;
                        if (previewView != null && previewView instanceof PromotionPreviewBar && promotion instanceof PromotionFlow) {
                            promotionStep = ((PromotionFlow) promotion).getCurrentStep();
                            if (promotionStep != null) {
                                ((PromotionPreviewBar) previewView).selectStep(promotionStep.getStepUuid());
                            }
                        }

                        CampaignManager.getInstance().setWalkthroughListener(this);
                        data = new StepSnapshot((PromotionFlow) promotion, false, isNotSwt((PromotionFlow) promotion), true);

                        newState = previewView != null && previewView.isShown() ? BubbleState.defaultState() : BubbleState.walkthroughState(data);
                    } else {
                        newState = previewView != null && previewView.isShown() ? BubbleState.defaultState() : BubbleState.walkthroughState(null);
                    }

                    applyPromotion(newState);

                    // A connected promotion is also handed to the preview bar, through a
                    // main-thread post.
                    if (promotion != null && promotion.getPromotionEventsData().isConnected()) {
                        if (previewView != null && previewView instanceof PromotionPreviewBar) {
                            new Handler(Looper.getMainLooper()).post(new ConnectPromotionTask(this, promotion));
                        }
                    }
                    break;

                case "walkme.sdk.IS_APP_FOREGROUND":
                    // A missing flag counts as foreground, so nothing is dismissed.
                    foreground = bundle.getBoolean("walkme.sdk.IS_APP_FOREGROUND", true);
                    handler = new Handler(Looper.getMainLooper());
                    promotionListener = new PreviewRefreshTask(this, foreground);
                    handler.post(promotionListener);
                    break;
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Stored under the same group and key that ExitSimulateListener removes.
     */
    public final void savePromotionIds(String ids) {
        PromoStorage.getInstance().putRawValue("WalkMeUser", "POWER_MODE_SIMULATE_PROMOTIONS", (Object) ids);
    }

    /**
     * Stored under the same group and key that ExitSimulateListener removes.
     */
    public final void saveGoalIds(String ids) {
        PromoStorage.getInstance().putRawValue("WalkMeUser", "POWER_MODE_SIMULATE_GOALS_IDS", (Object) ids);
    }

    /**
     * Recolours the picker's selection divider to the SDK primary colour by setting its private
     * mSelectionDivider field through reflection. If the field cannot be reached, the error is
     * logged and the picker keeps its default look.
     */
    public final void tintNumberPicker(NumberPicker picker) {
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            try {
                Field selectorWheelPaintField = picker.getClass().getDeclaredField("mSelectionDivider");
                selectorWheelPaintField.setAccessible(true);
                selectorWheelPaintField.set(picker, new ColorDrawable(Color.parseColor(SdkConstants.primaryColor)));
                picker.invalidate();
            } catch (Exception e) {
                SdkLogger.error("Error while trying to access mSelectionDivider via Reflection. error: %s", e.getMessage());
            }
        }
    }
}
