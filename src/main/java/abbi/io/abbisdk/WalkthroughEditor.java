/*
 * Runs an edit session for one walkthrough in the power-mode edit state. The constructor stores
 * the flow, optionally builds an EditingPanel, and starts the walkthrough through CampaignManager
 * with this object as its listener. Step callbacks such as onStepChanged, onStepTransition,
 * onStepPlayed and onFinish therefore come back here. The step and the edits map are shared with
 * the capture, preview and save commands it launches, and the small dialog listener classes call
 * back into saveEdits, showStepMenu, dismissAllCampaigns and dismissOverlay. The bubble follows
 * the panel: default while the panel is shown, otherwise a snapshot of the current step.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionClass;
import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;
import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.HashMap;

public class WalkthroughEditor extends SdkHostController implements WalkthroughListener, EditingCallback {
    /**
     * Editing panel. It is null when no activity existed or the flow was not SWT at construction,
     * and it is rebuilt on a configuration change.
     */
    public PreviewSurface view;
    public PromotionFlow step = null;
    /**
     * Spotlight overlay for a paused automated step. It is set in onStepTransition and nulled by
     * dismissOverlay.
     */
    public OverlayView overlay = null;
    /**
     * Pending edits, passed to every CaptureStepScreen and to SaveEditsCommand. The full
     * constructor replaces this with the caller's map, so the caller and this editor share the
     * same entries.
     */
    public HashMap edits = new HashMap();

    public WalkthroughEditor(final ActivityHost activityHost) {
        super(activityHost);
    }

    public WalkthroughEditor(final ActivityHost activityHost, final PromotionFlow step, int index, boolean showPanel, final HashMap edits) {
        this(activityHost);
        this.step = step;
        this.edits = edits;
        final Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        // isSWT is called on the step whenever an activity exists, so step must be non-null here.
        if (activity != null && step.isSWT()) {
            if (this.step != null) {
                // The panel is told whether settings allow editing.
                boolean shouldShow = sdkSession.getSettings().isAllowToEdit();
                view = new EditingPanel(activity, this.step, this, shouldShow);
                // index is 0-based. The panel selects it only when showPanel is set, while
                // attachStep always starts the walkthrough there.
                if (showPanel) {
                    // Start with the step from which we start
                    ((EditingPanel) view).selectStep(Integer.valueOf(index));
                }
            }
        }
        // The flow is stored and saved with PromotionManager before the walkthrough starts at
        // index.
        registerStep(step);
        attachStep(step, index);
    }

    @Override
    public boolean isSessionReady() {
        // A shown panel is hidden, and the session counts as ready without asking the base class.
        if (view != null && view.isShown()) {
            view.hide(true);
            return true;
        } else {
            return super.isSessionReady();
        }
    }

    @Override
    public void registerPromotionListener() {
        super.registerPromotionListener();
        if (getPromotionManager() != null) {
            // Registers for broadcasts, which then reach onBroadcast.
            BroadcastRegistry.getInstance().register(this);
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

            if (step != null) {
                // In the test-campaigns screen the bubble is left untouched.
                if (activity instanceof WMPromotionsActivity)
                    return;

                WMPromotionObject cur = CampaignManager.getInstance().getCurrentPromotionObject();
                StepSnapshot curSnapshot = null;
                if (cur != null && cur.isWalkthrough()) {
                    curSnapshot = new StepSnapshot((PromotionFlow) cur, false, true, false);
                }

                // When the panel can highlight the step by its UUID, the snapshot is dropped and
                // the bubble gets a null snapshot instead.
                if (view != null && view instanceof EditingPanel && step != null && step.getCurrentStep() != null) {
                    ((EditingPanel) view).selectStep(step.getCurrentStep().getStepUuid());
                    curSnapshot = null;
                }
                // A visible panel gets the default bubble; otherwise the bubble reflects the
                // snapshot.
                EventListener state = view != null && view.isShown() ? BubbleState.defaultState() : BubbleState.promotionState(curSnapshot);
                applyPromotion(state);
            }
        }
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        // The spotlight overlay is removed along with the listeners.
        dismissOverlay();
    }

    @Override
    public int getPowerModeState() {
        return PowerModeManager.STATE_EDIT;
    }

    public final void attachStep(PromotionFlow step, int index) {
        // Starts the flow at index, then routes its callbacks to this editor. onStepIndexChanged
        // calls this again to jump to another step.
        CampaignManager.getInstance().startWalkthrough(step, Integer.valueOf(index));
        CampaignManager.getInstance().setWalkthroughListener(WalkthroughEditor.this);
    }

    @Override
    public void onEnter(PromotionFlow flow) {

    }

    @Override
    public void onSave() {
        saveEdits();
        dismissAllCampaigns();
        dismissOverlay();
    }

    public final void saveEdits() {
        try {
            // Without a step or a step name nothing is saved. Exceptions are logged, not rethrown,
            // so dialog handlers that call this still go on to dismiss.
            if (step != null && step.getName() != null) {
                SaveEditsCommand command = new SaveEditsCommand(sdkSession, step.getName(), step.getPromotionId(), step, edits);
                launchPromotionFlow(command);
            }
        } catch (Exception e) {
            SdkLogger.error("Failed to save edits: %s", e.getMessage());
        }
    }

    @Override
    public void onDiscard() {
        // Discarding first clears the shown campaigns, then asks again through the unsaved-edits
        // dialog, whose buttons either save or reopen the preview.
        dismissAllCampaigns();
        showUnsavedEditsDialog();
        dismissOverlay();
    }

    public final void showMissingStepDialog() {
        final Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        if (activity == null) {
            // With no current activity, or no step, no dialog is shown.
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(activity, SdkConstants.alertDialogTheme);
        if (step != null) {
            // The title number is 1-based: index 0 shows as step 1.
            alert.setTitle("Can't Find Step - " + (step.getCurrentIndex() + 1));
            PromotionStep current = step.getCurrentStep();
            if (current != null && current.getElement() != null) {
                alert.setMessage("Screen: " + current.getFilterView() + "\nText: " + current.getElement().getLabel());
            }

            // The edit button is offered only when settings allow editing. The "ok" button relies
            // on the dialog closing itself.
            if (sdkSession.getSettings().isAllowToEdit()) {
                alert.setPositiveButton("Edit Walk-thru", new EditWalkthruClickListener(this, activity));
            }
            alert.setNegativeButton("ok, got it", new OkClickListener(this));
            showDialog(alert);
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // When offline with a panel, the panel is shown again with a default bubble; otherwise the
        // step menu opens in the current activity.
        if (view != null && isOffline()) {
            applyPromotion(BubbleState.defaultState());
            view.show();
        } else {
            showStepMenuForCurrentActivity();
        }
    }

    public final void showStepMenuForCurrentActivity() {
        final Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        if (activity != null) {
            showStepMenu(activity);
        }
    }

    public final void showStepMenu(final Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, SdkConstants.alertDialogTheme);
            int index = step != null ? step.getCurrentIndex() : 0;//0-indexed

            String actions[] = new String[]{"Recapture step", "Add step before", "Add step after", "Save all edits", "Discard all edits"};
            // isWt is true when the current step is not WT. In that case "Recapture step" is
            // dropped, leaving four items that StepActionClickListener shifts back by one.
            boolean isWt = step != null && !step.isCurrentStepWT();
            builder.setItems(isWt ? Arrays.copyOfRange(actions, 1, 5) : actions, new StepActionClickListener(this, index));

            builder.setNegativeButton("Cancel", new CancelClickListener(this));

            // The builder is made here but shown later on the main thread. EditDialogRunnable
            // reads the step's position for the title when it runs.
            new Handler(Looper.getMainLooper()).post(new EditDialogRunnable(this, builder));
        } catch (Exception e) {
            // Any failure while building is logged, and no menu appears.
            SdkLogger.error(e.getMessage());
        }
    }

    @Override
    public void onStepIndexChanged(Integer index) {
        // Jumping to another step clears the shown campaigns and overlay, restarts the flow at the
        // new index and highlights that index in the panel.
        dismissAllCampaigns();

        dismissOverlay();

        if (step != null) {
            attachStep(step, index);
        }

        if (view != null && view instanceof EditingPanel) {
            ((EditingPanel) view).selectStep(index);
        }
    }

    @Override
    public void onRecaptureStep(Integer index) {
        dismissAllCampaigns();

        dismissOverlay();

        if (step != null) {
            // Same call as the menu's recapture item: mode 1 with index as both positions.
            launchPromotionFlow(new CaptureStepScreen(sdkSession, step, index, index, 1, edits));
        }
    }

    @Override
    public void onStart(PromotionFlow flow) {

    }

    @Override
    public void onStepEnd(PromotionFlow flow) {

    }

    @Override
    public void onStepPlayed(PromotionFlow flow) {
        // Same bubble logic as registerPromotionListener, applied to the flow that just played.
        StepSnapshot curSnapshot = new StepSnapshot(flow, false, true, false);

        if (view != null && view instanceof EditingPanel && flow.getCurrentStep() != null) {
            ((EditingPanel) view).selectStep(flow.getCurrentStep().getStepUuid());
            curSnapshot = null;
        }
        EventListener state = view != null && view.isShown() ? BubbleState.defaultState() : BubbleState.promotionState(curSnapshot);
        applyPromotion(state);
    }

    @Override
    public void onFinish(PromotionFlow flow, String link) {
        try {
            // Post actions run only when no step was edited. A non-empty link goes to the connect
            // action; otherwise post actions are scheduled for this editor's own flow. While edits
            // are pending, nothing runs.
            if (flow.countEditedSteps() == 0) {
                if (!TextUtils.isEmpty(link)) {
                    CampaignManager.getInstance().handleConnectAction(link, flow);
                } else {
                    CampaignManager.getInstance().schedulePostActions(step);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("Failed to handle post actions: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onStepChanged(PromotionFlow flow, PromotionStep step) {
        //check for missing step
        if (!step.isStepType3() && !step.isStepType4()) {
            // step type 6 is a step still pending capture
            if (step.getStepType() == 6) {
                // The parameter step hides the field of the same name here. The dialog is delayed
                // by 500 ms and runs on the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(new PendingCaptureRunnable(this), 500);
            } else {
                showMissingStepDialog();
            }
        }
    }

    public final void showPendingCaptureDialog() {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, SdkConstants.alertDialogTheme);
        builder.setTitle("This Step is Pending Capture");
        // This local step hides the field, so the flow itself is read through this.step.
        PromotionStep step = this.step != null ? this.step.getCurrentStep() : null;
        if (step != null) {
            builder.setMessage("Capture an element for the step with text <<" + step.getDisplayText() + ">>");
        }

        // Capture targets the current 0-based index, and the capture button appears only when
        // editing is allowed.
        final int index = this.step != null ? this.step.getCurrentIndex() : 0; //0-indexed
        if (sdkSession.getSettings().isAllowToEdit()) {
            builder.setPositiveButton("Capture", new CaptureClickListener(this, index));
        }

        builder.setNegativeButton("Cancel", new NoOpCancelListener(this));

        // Called directly, since PendingCaptureRunnable already runs on the main thread.
        showDialog(builder);
    }

    public final void showUnsavedEditsDialog() {
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, SdkConstants.alertDialogTheme);
        builder.setTitle("You Have Unsaved Edits");
        builder.setMessage("Save your changes before you go. Unsaved changes will be lost");
        // Save runs saveEdits. Discard goes through DiscardEditsClickListener, which reopens the
        // step's preview screen rather than just closing.
        builder.setPositiveButton("save edits", new SaveEditsClickListener(this));
        builder.setNegativeButton("discard edits", new DiscardEditsClickListener(this));

        // Show the alert
        new Handler(Looper.getMainLooper()).post(new ShowDialogRunnable(this, builder));
    }

    public final void registerStep(WMPromotionObject promotion) {
        // Stores the object, then saves it, both through PromotionManager.
        PromotionManager.getInstance().storePromotion(promotion);
        PromotionManager.getInstance().savePromotion(promotion);
    }


    @Override
    public void onStepTransition(PromotionFlow flow, PromotionStep fromStep, PromotionStep toStep, PromotionViewHolder holder) {
        // With no visible panel, the bubble is switched off for the transition.
        if (view == null || !view.isShown()) {
            EventListener state = BubbleState.toggleState(false);
            applyPromotion(state);
        }
        try {
            // The spotlight is shown only for an automated step whose automation is paused.
            if (toStep.isAutomated() && toStep.isAutomationPaused()) {
                Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                if (activity == null) {
                    return;
                }

                Rect rect = new Rect();
                if (holder != null) {
                    // A ready holder is measured from its web element frame, rounded to whole
                    // pixels; otherwise the view's on-screen rect is used. With neither, rect
                    // stays empty at 0,0,0,0.
                    if (holder.isReady()) {
                        if (holder.getOwner() != null && holder.getOwner().getData() != null && holder.getOwner().getData().getWebElementDescription() != null) {
                            holder.getOwner().getData().getWebElementDescription().getFrame().round(rect);

                        }
                    } else if (holder.getView() != null) {
                        holder.getView().getGlobalVisibleRect(rect);
                    }
                }

                ViewGroup decor = null;
                boolean canUseAnchor = ViewUtils.hasWindowOffset();
                // Without a window offset, the overlay is sized to the decor view and uses the
                // screen rect as is.
                if (!canUseAnchor) {
                    decor = (ViewGroup) ViewUtils.getDecorView(activity);
                    if (decor != null) {
                        overlay = new SpotlightOverlayView(activity, rect, decor.getWidth(), decor.getHeight(), null, true);
                    }
                } else if (holder != null && holder.getView() != null) { //translate rect into the anchor's window coordinates
                    decor = (ViewGroup) ViewUtils.getRootView();
                    View anchor = ViewUtils.getTopViewBeforeDecor(holder.getView());
                    int[] wmFrameLocation = new int[2];
                    anchor.getLocationInWindow(wmFrameLocation);
                    // Shifts the rect into the anchor window's coordinates. For example, with the
                    // anchor at x 100, a left edge of 300 becomes 200.
                    rect.left -= wmFrameLocation[0];
                    rect.right -= wmFrameLocation[0];
                    rect.top -= wmFrameLocation[1];
                    rect.bottom -= wmFrameLocation[1];
                    overlay = new SpotlightOverlayView(activity, rect, anchor.getWidth(), anchor.getHeight(), null, true);
                    overlay.setLayoutParams(new RelativeLayout.LayoutParams(anchor.getWidth(), anchor.getHeight()));
                }
                if (decor != null && overlay != null) {
                    decor.addView(overlay);
                }
                if (overlay != null) {
                    // canUseAnchor makes the touch listener test view-relative coordinates as
                    // well, to match the shifted rect.
                    overlay.setOnTouchListener(new OutsideTouchListener(this, rect, canUseAnchor));
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public final void dismissOverlay() {
        if (overlay != null) {
            // Nulling the field makes repeat calls no-ops.
            ViewUtils.resetView(overlay);
            overlay = null;
        }
    }

    @Override
    public void onNavigationCleared() {
        // Cleared navigation resets the bubble with no snapshot.
        EventListener state = BubbleState.promotionState(null);
        applyPromotion(state);
    }

    @Override
    public void onBroadcast(String key, Bundle arg) {
        super.onBroadcast(key, arg);
        switch (key) {
            case "walkme.sdk.IS_APP_FOREGROUND":
                // A missing extra defaults to foreground, so in that case nothing is dismissed.
                boolean appForeground = arg.getBoolean("walkme.sdk.IS_APP_FOREGROUND", true);
                new Handler(Looper.getMainLooper()).post(new ForegroundRunnable(this, appForeground));
                break;
            case "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED":
                try {
                    Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                    // Rebuilds the panel for the new activity and reselects the current step by
                    // UUID. This happens only for an SWT flow that has a current step.
                    if (activity != null && step != null && step.getCls() == PromotionClass.SWT && step.getCurrentStep() != null) {
                        boolean shouldShow = sdkSession.getSettings().isAllowToEdit();
                        view = new EditingPanel(activity, step, this, shouldShow);
                        ((EditingPanel) view).selectStep(step.getCurrentStep().getStepUuid());
                    }
                } catch (Exception e) {
                    SdkLogger.error(e.getMessage());
                }
                break;
        }
    }

    /**
     * Builds the menu title text. For a walkthrough named Tour at index 1 of 5 steps it gives the
     * quoted name, then (2/5) and a trailing space. For anything else it gives just the opening
     * quote. If a call throws, the text built so far is returned.
     */
    public final String describeStep(WMPromotionObject campaign) {
        StringBuilder d = new StringBuilder();
        d.append("\"");
        try {
            if (campaign.isWalkthrough()) {
                PromotionFlow flow = (PromotionFlow) campaign;
                d.append(campaign.getName());
                d.append("\"");
                d.append(" (");
                d.append(flow.getCurrentIndex() + 1);
                d.append("/");
                d.append(flow.getStepCount());
                d.append(") ");
            }
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage());
        }

        return d.toString();
    }

    @Override
    public void onShow() {
        super.onShow();
        WMPromotionObject cur = CampaignManager.getInstance().getCurrentPromotionObject();
        // Only walkthroughs update the bubble here, and the snapshot is built with different flags
        // than in onStepPlayed.
        if (cur != null && cur.isWalkthrough()) {
            StepSnapshot curSnapshot = new StepSnapshot((PromotionFlow) cur, true, false, false);
            EventListener state = view != null && view.isShown() ? BubbleState.defaultState() : BubbleState.promotionState(curSnapshot);
            applyPromotion(state);
        }
    }
}
