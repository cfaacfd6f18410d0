/*
 * Coordinates which campaign is shown to the user through a singleton. It holds the current and
 * launcher views, the walkthrough player and the pending trigger state. scheduleDecision posts a
 * DecideRunnable that calls processDecision about once a second. Each pass works through, in
 * order, a pending action, launcher campaigns, a parked walkthrough, an API trigger and finally
 * static campaigns. Broadcast events are posted to the same queue. Walkthrough and view callbacks,
 * main-looper step runnables and thread-pool tasks read and change the same public fields.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;

import abbi.io.abbisdk.info.WMCampaignInfo;
import abbi.io.abbisdk.model.PromotionClass;
import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.StepType;
import abbi.io.abbisdk.model.TriggerSource;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CampaignManager implements BroadcastListener, WalkthroughListener, PromotionDisplayListener {

    /**
     * Set once under instanceLock by getInstance. It is volatile so that a thread reading it
     * outside the lock sees a fully constructed manager.
     */
    public static volatile CampaignManager instance;
    public static final Object instanceLock = new Object();

    // Active pending/running promotion displayed to the user
    public PromotionController currentView;
    /**
     * launcherView is kept apart from currentView, so a launcher can stay on screen while another
     * campaign is shown. Only clearLauncherView removes it.
     */
    public PromotionController launcherView;
    /**
     * Set by presentPromotion for non-launcher campaigns and by startWalkthrough. Cleared by
     * resetState and onCtaClicked.
     */
    public WMPromotionObject currentPromotion;

    public WalkthroughController walkthroughPlayer;
    /**
     * Holds a walkthrough that could not start because a view was showing. processDecision retries
     * it with tryPlayPending once currentView is null.
     */
    public PromotionFlow pendingStep;
    /**
     * Trigger state written by setTrigger and read by tryPresentPendingCampaign. The id and
     * selectedStep are cleared only after the campaign is presented.
     */
    public String pendingPromotionId;
    public TriggerSource pendingTrigger;
    /**
     * The start position that tryPlayPending uses for a walkthrough. SWT flows treat it as a step
     * id and other flows as a list index. Null or negative lets the player choose.
     */
    public Integer selectedStep = null;

    // State flags
    public final AtomicBoolean dataFetching = new AtomicBoolean(true);
    /**
     * When set, the next decision pass only shows pending promotions and then clears the flag.
     */
    public boolean skipDecision = false;
    /**
     * Id of the last campaign chosen by filter in tryPresentActiveCampaigns. It is re-evaluated
     * later to decide whether the launcher view should be dropped.
     */
    public String lastPromotionId = "";
    /**
     * A campaign id handed to triggerCampaign at the start of the next decision pass, then
     * cleared.
     */
    public String pendingAction;
    public String pendingSource = "";
    public String pendingLabel;
    /**
     * Non-null while the decision loop is active. DecideRunnable re-posts this same object, and
     * cancelDecision nulls it to end the loop.
     */
    public Runnable pendingRunnable = null;

    /**
     * Set while a static non-walkthrough campaign is being presented, which blocks further static
     * picks. It is reset by resetState, a screen change or a failed trigger presentation.
     */
    public boolean drawingPromotion = false;
    
    // Background queue for broadcast events and the periodic decision loop
    public final BackgroundWorker eventQueue;

    /**
     * Double-checked locking
     */
    public static CampaignManager getInstance() {
        CampaignManager local = instance;
        if (local == null) {
            synchronized (instanceLock) {
                local = instance;
                if (local == null) {
                    // Assigned under the lock so two racing callers cannot each build a manager
                    // and register broadcasts twice.
                    instance = local = new CampaignManager();
                }
            }
        }
        return local;
    }

    public CampaignManager() {
        registerBroadcasts();
        // Broadcast handlers and decision passes are both posted to this worker.
        eventQueue = new BackgroundWorker("PPD");
    }

    // region General Methods
    @Override
    public void onDismissed() {
        clearCurrentViewState();
        // Replay the current walkthrough step while an activity is shown
        if (walkthroughPlayer != null && ActivityTracker2.getInstance().getCurrentActivity() != null) {
            walkthroughPlayer.replayCurrentStep();
        }
    }

    public void setWalkthroughListener(final WalkthroughListener listener) {
        if (walkthroughPlayer != null) {
            // The listener is attached to the current player only. A player created later by
            // startWalkthrough will not have it, and nothing happens when no walkthrough runs.
            walkthroughPlayer.addListener(listener);
        }
    }
    // endregion

    // region Reporting
    public final void notifyCampaignPresented(final WMPromotionObject promotionObject) {
        // Nothing is built when no campaign info listener is configured.
        final ABBI.WMCampaignInfoListener managedCallback = SdkConfig.getCampaignInfoListener();
        if (managedCallback != null) {
            final JSONObject userSession = UserData.getInstance().toJson();

            final WMCampaignInfo campaignInfoObject;

            // The two null arguments are the fields that DismissCallbackRunnable fills with the
            // stored string and long values. The attribute maps are copied into new HashMaps, so
            // the listener gets a snapshot of them.
            campaignInfoObject = new WMCampaignInfo(userSession,
                    null,
                    null,
                    promotionObject.getPromotionId(),
                    (promotionObject.getCls() != null ? promotionObject.getCls().getDisplayName() : null),
                    new HashMap<>(UserData.getInstance().getAttributes().getUserAttributes()),
                    new HashMap<>(UserData.getInstance().getAttributes().getSessionAttributes()));

            managedCallback.onCampaignPresented(campaignInfoObject);
        }
    }

    /**
     * Step positions come from indexOf on the flow's step list, so a step not in the list gives
     * -1. Both positions stay null for non-walkthroughs or when no player is running.
     */
    public void reportStepProgress(final WMPromotionObject promotionObject, final int promoType, final int promoOrigin, final int stepProgressOrigin) {
        Integer stepIndex = null;
        Integer previousStepIndex = null;
        if (promotionObject.isWalkthrough()) {
            final PromotionFlow flow = (PromotionFlow) promotionObject;

            if (walkthroughPlayer != null) {
                stepIndex = flow.getSteps().indexOf(walkthroughPlayer.getCurrentStep());
                previousStepIndex = flow.getSteps().indexOf(walkthroughPlayer.getPreviousStep());
            }
        }

        PromotionEventTracker.trackStepProgress(promotionObject, stepIndex, previousStepIndex, promoType, promoOrigin, stepProgressOrigin);
    }

    /**
     * Uses the same index lookup as reportStepProgress but reports a click instead.
     */
    public void reportStepClick(final WMPromotionObject promotionObject, final int promoType, final int promoOrigin, final int stepProgressOrigin) {
        Integer stepIndex = null;
        Integer previousStepIndex = null;
        if (promotionObject.isWalkthrough()) {
            final PromotionFlow flow = (PromotionFlow) promotionObject;

            if (walkthroughPlayer != null) {
                stepIndex = flow.getSteps().indexOf(walkthroughPlayer.getCurrentStep());
                previousStepIndex = flow.getSteps().indexOf(walkthroughPlayer.getPreviousStep());
            }
        }

        PromotionEventTracker.trackStepClick(promotionObject, stepIndex, previousStepIndex, promoType, promoOrigin, stepProgressOrigin);
    }

    public final void scheduleDismissCallback(final String promotionId) {
        // The dismiss callback runs on a thread pool, not on the caller's thread.
        ThreadPools.executeParallel(new DismissCallbackRunnable(this, promotionId));
    }
    // endregion

    // region Presentation
    public boolean presentPromotion(final WMPromotionObject promotionObject, TriggerSource source) {
        // The trigger source is recorded on the event data before anything is shown, so later
        // tracking calls see it.
        promotionObject.getPromotionEventsData().setTriggerSource(source);
        if (promotionObject.isWalkthrough()) {
            PromotionFlow walkthroughObject = (PromotionFlow) promotionObject;

            boolean active = tryPlayPending(walkthroughObject);
            if (!active && promotionObject.getPromotionEventsData().isPreview()) {
                active = startWalkthrough(walkthroughObject, 0);
            }

            return active;

        } else {
            // Launchers are only handed to PromotionManager. Other campaigns are queued there and
            // also kept in currentPromotion, so foreground and cancel handling can find them.
            if(promotionObject.isLauncher()) {
                PromotionManager.getInstance().setPromotion(promotionObject);
            } else {
                PromotionManager.getInstance().setQueuedPromotion(promotionObject);
                currentPromotion = promotionObject;
            }

            // Do not notify presented on offline power mode
            if(!PowerModeManager.getInstance().isActive()) {
                notifyCampaignPresented(promotionObject);
            }
            startPromotionView(promotionObject);
        }

        return true;
    }

    /**
     * Used when the next step's holder is not ready but has a view. The highlight is built without
     * an element frame, and any exception is logged and swallowed.
     */
    public final void playFallbackStep(final PromotionFlow promotionObject, final PromotionViewHolder step) {
        try {
            final View view = step.getView();
            final ElementDescription elementDescription = step.getOwner().getData();
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

            if (activity != null && view != null) {
                ViewHighlight viewHighlight = new ViewHighlight(activity, view);
                promotionObject.setScreenContext(viewHighlight);
            }

            promotionObject.applyStepState(elementDescription);

            // Display the step on screen
            startPromotionView(promotionObject);

        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
    }

    /**
     * Unlike playFallbackStep, the highlight uses the frame from the web element description. The
     * step state is applied only when element data exists, but the view is started either way.
     */
    public final void playStep(final PromotionFlow promotionObject, final PromotionViewHolder step) {
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            final ElementDescription elementDescription = step.getOwner().getData();

            if (elementDescription != null) {
                promotionObject.applyStepState(elementDescription);
                ElementDescriptor data = elementDescription.getWebElementDescription();
                if (data != null && activity != null && step.getView() != null) {
                    ViewHighlight viewHighlight = new ViewHighlight(activity, step.getView(), data.getFrame());
                    promotionObject.setScreenContext(viewHighlight);
                }
            }

            // Display the step on screen
            startPromotionView(promotionObject);

        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
    }

    /**
     * A paused automated step is never scheduled, so the walkthrough waits for the user. Otherwise
     * ElementStepRunnable runs on the main looper after the step's automation delay in
     * milliseconds.
     */
    public final void scheduleStep(final PromotionFlow promotionObject, final PromotionStep step, final PromotionViewHolder target) {
        if (!step.isAutomationPaused()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new ElementStepRunnable(this, target, step, promotionObject), step.getAutomationDelay());
        }
    }

    /**
     * Returns true only when a new player was created. If a view is showing, all state is reset
     * and the flow is parked in pendingStep for a later pass. If a player already exists, nothing
     * happens and the method returns false.
     */
    public boolean startWalkthrough(final PromotionFlow promotionObject, final Integer startIndex) {
        try {

            if (currentView != null) {
                resetState();
                pendingStep = promotionObject;
                return false;
            }

            if (walkthroughPlayer == null) {

                walkthroughPlayer = new WalkthroughController(this);
                // For example, startIndex 2 goes to playFromIndex, while null or -1 goes to the
                // player's startWalkthrough.
                if (startIndex != null && startIndex >= 0) {
                    walkthroughPlayer.playFromIndex(promotionObject, startIndex);
                } else {
                    walkthroughPlayer.startWalkthrough(promotionObject);
                }

                currentPromotion = promotionObject;
                return true;
            }
        } catch (Exception e) {
            SdkLogger.error(" failed to start at step : " + startIndex + " with error: " + e.getMessage());
        }

        return false;
    }

    public void resumeWalkthrough() {
        if (walkthroughPlayer != null) {
            // Moves the running walkthrough on; nothing happens when none is running.
            walkthroughPlayer.advanceOrFinish();
        }
    }

    /**
     * Replaces either the launcher slot or the current slot with a new controller. The previous
     * controller in that slot is destroyed first, so each slot holds at most one view.
     */
    public final void startPromotionView(final WMPromotionObject promotionObject) {

        AppConfig sdkData = ActivityTracker2.getInstance().getSdkData();
        // Accessibility mode needs both the app config flag and a user status equal to "enabled".
        // A null config turns it off.
        boolean isAccessibilityEnabled = sdkData != null
                && sdkData.isAccessibilityEnabled()
                && UserData.getInstance().getAccessibilityStatus().equals("enabled");

        PromotionController playerView;
        if(promotionObject.isLauncher()) {
            clearLauncherView();

            playerView = new PromotionController(promotionObject, this, isAccessibilityEnabled);
            launcherView = playerView;

        } else {
            clearCurrentViewState();

            playerView = new PromotionController(promotionObject, this, isAccessibilityEnabled);
            currentView = playerView;
        }

        playerView.start();

        Bundle bundle = new Bundle();
        bundle.putString("walkme.sdk.PROMOTION_ID", promotionObject.getPromotionId());
        // Every start is broadcast with the promotion id, including walkthrough steps and
        // launchers.
        BroadcastRegistry.getInstance().broadcast("walkme.sdk.KEY_SHOUTOUT_STARTED", bundle);

        // Walkthroughs track impression and display in onStart and onEnter instead. skipDecision
        // suppresses both for non-walkthrough redraws.
        if(!promotionObject.isWalkthrough() && !skipDecision) {
            sendImpression(promotionObject);
            PromotionEventTracker.trackDisplay(promotionObject);
        }

        PromotionHelper.markPromoSeen(promotionObject);
    }
    // endregion

    // region Promotion Callback
    @Override
    public void onStart(final PromotionFlow promotionObject) {
        // The impression is sent even in offline power mode. Only the presented callback and
        // display tracking depend on that mode being inactive.
        sendImpression(promotionObject);

        // Do not notify presented on offline power mode
        if (!PowerModeManager.getInstance().isActive()) {
            notifyCampaignPresented(promotionObject);

            AppConfig appConfig = UserData.getInstance().getSessionState();

            if (appConfig != null) {
                // Display is tracked here when the session does not update the footprint, and in
                // onEnter when it does. So exactly one of the two tracks it for a given session
                // state.
                if (!appConfig.shouldUpdateSwtFootprint()) {
                    PromotionEventTracker.trackDisplay(promotionObject);
                }
            }
        }
    }

    @Override
    public void onEnter(final PromotionFlow promotionObject) {
        AppConfig appConfig = UserData.getInstance().getSessionState();

        if (appConfig != null) {
            if (!PowerModeManager.getInstance().isActive() && appConfig.shouldUpdateSwtFootprint()) {
                PromotionEventTracker.trackDisplay(promotionObject);
            }
        }
    }

    @Override
    public void onStepPlayed(final PromotionFlow promotionObject) {
        SdkLogger.info(LogCategory.SWT, "Trying to play promotion: " + promotionObject.getPromotionId() + ", step: " + promotionObject.getCurrentIndex());
    }

    @Override
    public void onStepTransition(final PromotionFlow promotionObject, final PromotionStep fromStep, final PromotionStep toStep, final PromotionViewHolder nextStep) {
        // A null holder means the next step has no target view. In that case only a step of type 2
        // is shown, and any other step is not played.
        if (nextStep != null) {

            if (toStep.isAutomated()) {
                toStep.getPromotionEventsData().setStepType(StepType.AUTOMATE_STEP);
                scheduleStep(promotionObject, toStep, nextStep);
            } else {
                // A ready holder is played after 300 ms on the main looper. A holder that is not
                // ready but has a view goes to playFallbackStep at once.
                if (nextStep.isReady()) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new DelayedStepRunnable(this, promotionObject, nextStep), 300);
                } else {
                    View view = nextStep.getView();
                    if (view != null) {
                        playFallbackStep(promotionObject, nextStep);
                    } else {
                        SdkLogger.error(LogCategory.SWT, "onMoveFromStepToStepWithElement(): failed to play step !!!");
                    }
                }
            }

            // The play count goes up once per transition to a targeted step, whichever way that
            // step is played.
            toStep.getPromotionEventsData().setPlayCount(toStep.getPromotionEventsData().getPlayCount() + 1);
            PromotionEventTracker.trackStepTransition(promotionObject, toStep, fromStep);

        } else if (toStep.getStepType() == 2) {
            // A step of type 2 is shown without a target view
            PromotionEventTracker.trackStepTransition(promotionObject, toStep, fromStep);
            startPromotionView(promotionObject);
        }
    }

    @Override
    public void onStepChanged(PromotionFlow promotionObject, PromotionStep fromStep) {
    }

    @Override
    public void onFinish(final PromotionFlow promotionObject, final String url) {
        try {
            // Do not schedule dismiss nor perform post actions on offline power mode
            if (!PowerModeManager.getInstance().isActive()) {

                // The dismiss callback is scheduled whether or not a final URL leads to another
                // campaign.
                scheduleDismissCallback(promotionObject.getPromotionId());

                // A final URL connects to another campaign, otherwise run the post actions
                if (!TextUtils.isEmpty(url)) {
                    handleConnectAction(url, promotionObject);

                } else {
                    schedulePostActions(promotionObject);
                }
            }

        } catch (Exception e) {
            SdkLogger.error(LogCategory.SWT, "Failed to handle post actions: " + e.getLocalizedMessage());
        }

        // Completion is tracked even in offline power mode and after a failure in the post-action
        // handling.
        PromotionEventTracker.trackCompletion(promotionObject, "abbi://ok");
    }

    public void schedulePostActions(final WMPromotionObject promotionObject) {
        // Run the post actions after half a second
        ThreadPools.executeParallelDelayed(new PostActionRunnable(this, promotionObject), 500);
    }
    // endregion

    // region Promotion Handlers
    @Override
    public void onCtaClicked(final WMPromotionObject promotionObject, final String actionUrl, final long startTime) {
        // currentPromotion is cleared before the click is handled, so a later foreground event
        // will not redraw it. PromotionCallback then receives the outcome.
        skipDecision = false;
        currentPromotion = null;
        PromotionClickHandler.handleClick(startTime, actionUrl, promotionObject, new PromotionCallback(this, promotionObject, startTime));
    }

    public void handleConnectAction(final String actionUrl, final WMPromotionObject promotionObject) {
        // Linked campaign URL
        if (PromotionClickHandler.isPromotionUrl(actionUrl)) {
            resetState();
            PromotionClass promotionClass = promotionObject.getCls();
            if (promotionClass != null) {
                PromotionClickHandler.startLinkedPromotion(actionUrl, TriggerSource.CONNECT_TO_CAMPAIGN, promotionObject.getPromotionId(), promotionClass.getDisplayName());
            }
        } else if (PromotionClickHandler.isSafeStartUrl(actionUrl)) {
            resetState();
            // The SWT display name is passed as the source class here, whatever the finishing
            // campaign's own class is.
            PromotionClickHandler.handlePendingPromotionAction(actionUrl, TriggerSource.CONNECT_TO_CAMPAIGN, promotionObject.getPromotionId(), PromotionClass.SWT.getDisplayName());
        }
    }

    public void cancelCampaign(final String action) {
        // The action is stored even when nothing is showing, so the next decision pass still
        // triggers it. The cancel is tracked with a start time of -1.
        pendingAction = action;
        if (currentPromotion != null) {
            PromotionEventTracker.trackAction(currentPromotion, -1L, "abbi://cancel");
            resetState();
        }
    }

    @Override
    public void onStepEnd(final PromotionFlow promotionObject) {
        // Stopping current promotion play and clean up resources
        // - Only if not in offline power mode
        if (!PowerModeManager.getInstance().isActive()) {
            resetState();
        }
    }
    // endregion

    // region Campaign triggers
    public final boolean triggerCampaign(final String action) {
        try {
            if (!TextUtils.isEmpty(action)) {
                WMPromotionObject promotionObject = PromotionManager.getInstance().getPromotionById(action);

                if (promotionObject != null) {
                    SdkLogger.info("Campaign " + action + " was triggered");
                    return presentPromotion(promotionObject, TriggerSource.TRIGGER_API);
                } else {
                    SdkLogger.error("ABBI_SDK | Error | Can't show campaign with id " + action + " because campaign does not exist");
                }
            }
        } catch (Exception e) {
            pendingAction = null;
            SdkLogger.error("Error: " + e.getMessage());
        }
        return false;
    }

    // Triggers campaign from outside API
    public void setTrigger(final String promotionId, final TriggerSource trigger, final String source, final String label, final Integer step) {
        pendingPromotionId = promotionId;
        pendingTrigger = trigger;
        pendingSource = source;
        pendingLabel = label;
        selectedStep = step;

        // Report cancel for a running campaign that is not a walkthrough
        if (trigger == TriggerSource.TRIGGER_API && currentPromotion != null) {
            if (!currentPromotion.isWalkthrough()) {
                PromotionEventTracker.trackAction(currentPromotion, -1L, "abbi://cancel");
            }
        }

        // Whatever is on screen is torn down so that a later pass, which needs currentView to be
        // null, can present the triggered campaign.
        resetState();
    }
    // endregion

    // region State methods
    public void resetState() {
        // Clears only the current view, the current promotion, the drawing flag and the
        // walkthrough player. The launcher view and the pending trigger fields are kept.
        clearCurrentViewState();
        currentPromotion = null;
        drawingPromotion = false;

        if (walkthroughPlayer != null) {
            walkthroughPlayer.stop();
            walkthroughPlayer = null;
        }
    }

    public void destroyAllCampaigns() {
        try {
            resetState();
            WebViewPool.getInstance().clear();
            clearLauncherView();
        } catch (Exception e) {
            SdkLogger.error("failed to destroyAllCampaigns " + e.getMessage());
        }
    }

    public boolean hasCurrentView() {
        return currentView != null;
    }

    @Override
    public void onShown() {

    }

    public final void clearCurrentViewState() {
        if (currentView != null) {
            currentView.destroy();
            currentView = null;
        }
    }

    public final void clearLauncherView() {
        if (launcherView != null) {
            launcherView.destroy();
            launcherView = null;
        }
    }

    public void clearPendingStep() {
        pendingStep = null;
    }

    public WMPromotionObject getCurrentPromotionObject() {
        return currentPromotion;
    }

    public boolean hasLauncherView() {
        return launcherView != null;
    }

    /**
     * Walkthroughs and launchers send at most one impression per object, guarded by the object's
     * own flag. Other campaigns send one on every call, and any error is swallowed.
     */
    public final void sendImpression(WMPromotionObject promotionObject) {
        try {
            if(promotionObject.isWalkthrough() || promotionObject.isLauncher()) {
                if(promotionObject.wasImpressionSent()) {
                    return;
                }
                promotionObject.setImpressionSent();
            }

            PromotionEventTracker.trackImpression(promotionObject);
        } catch (Exception e) {

        }
    }
    // endregion

    // region Broadcast handling methods
    public final void registerBroadcasts() {
        // Registers the five keys that BroadcastEventRunnable switches on.
        BroadcastRegistry.getInstance().register(this,
                "walkme.sdk.DATA_FETCHED",
                "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED",
                "walkme.sdk.SCREEN_CHANGED",
                "walkme.sdk.PROMOTION_CALL_DISMISS",
                "walkme.sdk.IS_APP_FOREGROUND");
    }

    @Override
    public void onBroadcast(String key, Bundle extras) {
        // Handling is moved off the broadcasting thread onto eventQueue, behind any queued
        // decision pass.
        eventQueue.post(new BroadcastEventRunnable(this, key, extras));
    }

    public final void handleCloseAction(final String action, final WMPromotionObject promotionObject) {
        try {
            // Only the close action with a launcher showing removes the campaign's key and clears
            // PromotionManager's current promotion. Any other action leaves the launcher in place.
            if (launcherView != null && action.equals("abbi://close")) {
                PromotionManager.getInstance().removeKey(promotionObject.getPromotionId());
                PromotionManager.getInstance().clearCurrentPromotion();
                clearLauncherView();
            }
        } catch (Exception e) {
            SdkLogger.error("Can't check If Need To Dismiss Launcher, error is: " + e.getMessage());
        }
    }
    // endregion

    // region Campaign decisions process
    public final boolean hasPendingId() {
        return !TextUtils.isEmpty(pendingPromotionId);
    }

    /**
     * Synchronized so that two callers cannot both see pendingRunnable as null and start two
     * loops.
     */
    public synchronized void scheduleDecision() {
        if (pendingRunnable == null) {
            pendingRunnable = new DecideRunnable(this);
            eventQueue.post(pendingRunnable);
        }
    }

    public void cancelDecision() {
        pendingRunnable = null;
        // Nulling pendingRunnable first stops DecideRunnable from re-posting. quit then stops the
        // queue, which also carries broadcast events.
        eventQueue.quit();
    }

    /**
     * Checks run in a fixed priority order. A check that handles the pass returns and leaves later
     * checks for the next pass, but the launcher check never ends the pass.
     */
    public final void processDecision() {
        // Check if any action is waiting to be execute
        if (!TextUtils.isEmpty(pendingAction)) {
            boolean active = triggerCampaign(pendingAction);
            // The action is consumed whether or not it started, so an unknown campaign id is tried
            // only once.
            pendingAction = null;
            if (active) {
                return;
            }
        }

        // Check if mobile data has been fetched already
        if (dataFetching.get()) {
            SdkLogger.verbose("decide() stopped. data wasn't fetched yet.");
            return;
        }

        // Present or verify launcher campaigns
        tryPresentActiveCampaigns();

        // Play a pending walkthrough
        if (pendingStep != null && currentView == null) {
            // The pass ends here once a parked walkthrough is tried, whatever the result.
            boolean active = tryPlayPending(pendingStep);
            if (active) {
                pendingStep = null;
            }
            return;
        }

        // Check if walkthrough is running
        if (walkthroughPlayer != null) {
            try {
                SdkLogger.verbose("decide() stopped. WalkThrough: " + walkthroughPlayer.getPromotionId() + " is running.");
            } catch (Exception e) {
                SdkLogger.error(e.getMessage() + "");
            }
            return;
        }

        if (skipDecision) {
            // showPendingPromotions runs once and the flag is cleared, so normal selection resumes
            // on the following pass.
            PromotionManager.getInstance().showPendingPromotions();
            skipDecision = false;
            return;
        }

        // Present a campaign triggered from the API
        if (currentView == null && hasPendingId()) {
            // When presentation fails, the trigger fields stay set, so the triggered campaign is
            // retried on later passes.
            boolean active = tryPresentPendingCampaign();
            if (active) {
                // Reset all trigger campaign variables
                pendingPromotionId = null;
                selectedStep = null;
                return;
            }
        }

        if (currentView == null) {
            tryPresentStaticCampaigns();
        }
    }

    /**
     * Runs only when PromotionManager lists promotions or offline power mode is active. With no
     * launcher showing, a ready SDK presents PromotionManager's current promotion with its
     * recorded trigger source. Otherwise the first promotion whose filter passes is presented as
     * static. With a launcher showing, the launcher is dropped only when the SDK is not ready and
     * lastPromotionId no longer passes its filter.
     */
    public final void tryPresentActiveCampaigns() {
        try {
            List<String> running = PromotionManager.getInstance().getAllPromotions();
            if (!running.isEmpty() || PowerModeManager.getInstance().isActive()) {
                if (launcherView == null) {
                    if (PromotionHelper.isSdkReady()) {

                        WMPromotionObject promotionToDraw = PromotionManager.getInstance().getPromotion();
                        if (promotionToDraw != null) {
                            presentPromotion(promotionToDraw, promotionToDraw.getPromotionEventsData().getTriggerSource());
                        }
                        return;
                    }

                    for (String promoId : running) {
                        if (PromotionEvaluator.getInstance().evalPromotionFilter2(promoId)) {
                            WMPromotionObject promotionToDraw = PromotionManager.getInstance().getPromotionById(promoId);
                            if (promotionToDraw != null) {
                                // Remembered so that the launcher-showing branch can later
                                // re-check this campaign's filter.
                                lastPromotionId = promotionToDraw.getPromotionId();
                                presentPromotion(promotionToDraw, TriggerSource.STATIC);
                                return;
                            }
                        }
                    }
                } else {
                    if (!PromotionHelper.isSdkReady() && !PromotionEvaluator.getInstance().evalPromotionFilter2(lastPromotionId)) {
                        clearLauncherView();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // True in case of trigger campaign appears (on or offline)
    // False in other case
    public final boolean tryPresentPendingCampaign() {
        try {
            if (!TextUtils.isEmpty(pendingPromotionId)) {
                WMPromotionObject promotionToDraw = PromotionManager.getInstance().getPromotionById(pendingPromotionId);

                // In offline power mode look the promotion up in the registry
                if (PowerModeManager.getInstance().isActive()) {
                    // In offline power mode the registry result replaces the PromotionManager
                    // lookup, even when the registry returns null.
                    promotionToDraw = PromotionRegistry.getInstance().findPromotion(pendingPromotionId);
                }

                // A missing trigger source also blocks presentation, and returning false keeps the
                // trigger for a retry.
                if (promotionToDraw == null || pendingTrigger == null) {
                    return false;
                }

                promotionToDraw.getPromotionEventsData().setSourceCampaign(pendingSource);
                promotionToDraw.getPromotionEventsData().setLabel(pendingLabel);

                return presentPromotion(promotionToDraw, pendingTrigger);
            }
        } catch (Exception e) {
            SdkLogger.error("Error: " + e.getMessage());
            // On an exception the trigger id and step are dropped, so a failing campaign is not
            // retried on every pass.
            pendingPromotionId = null;
            drawingPromotion = false;
            selectedStep = null;
        }
        return false;
    }

    public final void tryPresentStaticCampaigns() {
        try {
            List<String> promotions = PromotionManager.getInstance().getRunningPromotions();

            if (!promotions.isEmpty()) {

                for (String promoId : promotions) {
                    // Campaigns are checked in list order, and one that fails capping or its
                    // filter is skipped for the next.
                    if (!PromotionHelper.isValidCapping(promoId, ImpressionTracker.getInstance().getCounter())) {
                        SdkLogger.debug("tried to present campaign " + promoId + " but capping is not valid");
                    } else if (PromotionEvaluator.getInstance().evalPromotionFilter2(promoId)) {

                        boolean isKeyboardVisible = ActivityTracker2.getInstance().isSuppressed();

                        // Stop decide() from running if ABBI is already running or keyboard change just happened
                        if (currentView != null || isKeyboardVisible || drawingPromotion) {
                            SdkLogger.debug("decide() stopped. %s is set to true.", "ABPromotionFragment.isRunning() || mIsKeyboardVisible = " + isKeyboardVisible + " || mIsInProcessOfDrawingPromotion = " + drawingPromotion);
                            return;
                        }

                        WMPromotionObject promotionToDraw = PromotionManager.getInstance().getPromotionById(promoId);
                        // removeFromStore is called before drawing, whether or not the walkthrough
                        // below is played.
                        PromotionManager.getInstance().removeFromStore(promoId);

                        if (promotionToDraw != null) {
                            if (promotionToDraw.isWalkthrough()) {
                                PromotionFlow promotionWT = (PromotionFlow) promotionToDraw;
                                // A walkthrough is played only if it has steps and
                                // findRelevantStepIndex returns a non-null index.
                                if (promotionWT.getStepCount() > 0 && WalkthroughController.findRelevantStepIndex(promotionWT, false) != null) {
                                    tryPlayPending(promotionWT);
                                }
                            } else {
                                // Set before presenting, so later passes skip static selection
                                // until resetState or a screen change clears it.
                                drawingPromotion = true;
                                presentPromotion(promotionToDraw, TriggerSource.STATIC);
                            }
                        }

                        // One campaign is drawn at any given time
                        return;
                    } else {
                        SdkLogger.debug(LogCategory.SEGMENTATION, "tried to present campaign " + promoId + " but the evaluation is false");
                    }
                }
            }

        } catch (Exception e) {
            SdkLogger.error("tryPresentingStaticCampaigns() error: " + e.getMessage());
        }
    }

    // Starts the walkthrough, at the selected step if one is set
    public final boolean tryPlayPending(PromotionFlow promotion) {
        // The step found at selectedStep is marked as a selected step for tracking. The method
        // returns true whatever startWalkthrough returns.
        Integer offlineIndex = selectedStep;
        if (offlineIndex != null && offlineIndex >= 0) {
            WMPromotionObject step;
            if (promotion.isSWT()) {
                step = promotion.getStepById(offlineIndex);
            } else {
                step = promotion.getStep(offlineIndex);
            }

            if (step != null) {
                step.getPromotionEventsData().setStepType(StepType.SELECTED_STEP);
            }
        }

        startWalkthrough(promotion, offlineIndex);
        return true;
    }
    // endregion
}
