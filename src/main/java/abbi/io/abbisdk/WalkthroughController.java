/*
 * Drives a walkthrough promotion step by step and reports progress to registered
 * WalkthroughListener objects. Two addressing modes share stepIndex: in linear mode it is a
 * position in the step list, and in SWT mode (the promotion's isSWT() is true) it is a step id,
 * following each step's next-step id. A run starts through startWalkthrough, which looks for the
 * first relevant step, or through startFromStepId, which evaluates per-step start rules; both lead
 * to playFromIndex. The ActionStepController callbacks then advance, branch, end or finish the
 * flow, and reset clears the per-run state.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.StepType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WalkthroughController implements ActionStepController {

    public ArrayList<WalkthroughListener> listeners = new ArrayList<>();
    /**
     * Keeps a reference to each StepElementRule that startFromStepId creates; reset does not clear
     * this list.
     */
    public ArrayList<StepElementRule> pendingFetches = new ArrayList<>();
    public ActionStepRunner stepTracker;


    /**
     * The two steps of the last transition; goBack swaps them.
     */
    public PromotionStep previousStep;
    public PromotionStep currentStep;

    /**
     * startIndex is the position or id a run began at, and stepIndex the current one. While the
     * two are equal, onAction, onRetryAction and advance send onStart.
     */
    public int startIndex;
    public int stepIndex;

    /**
     * notified records that onStart has gone out, and until it is set advanceOrFinish replays the
     * current step. enterNotified limits onEnter to once per run. finished blocks further
     * advancing and is cleared only by playFromIndex.
     */
    public boolean notified = false;
    public boolean enterNotified = false;
    public boolean finished = false;
    public boolean swtMode = false;

    public PromotionFlow promotion;

    public WalkthroughController(WalkthroughListener listener) {
        listeners.add(listener);
        previousStep = null;
        currentStep = null;
        stepTracker = new ActionStepRunner(this);
    }


    /**
     * Linear mode returns stepIndex plus or minus 1 with no bounds check, so 4 gives 5 or 3. In
     * SWT mode, forward returns the promotion's current next-step id (or -1 if it has none).
     * Backward, or forward without a current step, returns the uuid of this controller's
     * currentStep, or -1.
     */
    public final int getAdjacentIndex(boolean isForward) {
        if (swtMode) {

            if (isForward && this.promotion != null && this.promotion.getCurrentStep() != null) {
                return this.promotion.getCurrentStep().getNextStepId() != null ? this.promotion.getCurrentStep().getNextStepId() : -1;
            }
            return this.currentStep != null ? this.currentStep.getStepUuid() : -1;
        } else {

            return isForward ? stepIndex + 1 : stepIndex - 1;
        }
    }

    @Override
    public PromotionStep getStep() {
        if (this.promotion == null) {
            return null;
        }
        if (!swtMode) {

            int nextIndex = promotion.getCurrentIndex() + 1;
            return nextIndex < promotion.getStepCount() ? promotion.getStep(nextIndex) : null;
        }

        PromotionStep current = promotion.getCurrentStep();
        if (current != null) {
            int nextStepId = current.getNextStepId() != null ? current.getNextStepId() : -1;
            if (nextStepId > 0) {
                return promotion.getStepById(nextStepId);
            }
        }
        return null;
    }

    /**
     * index is a list position in linear mode and a step id in SWT mode.
     */
    public final void playStepAtIndex(int index) {
        if (promotion == null) {
            SdkLogger.error("playStepAtIndex() called with empty step object at index: " + index);
            return;
        }

        PromotionStep stepToPlay = null;
        if (swtMode) {

            stepToPlay = promotion.getStepById(index);
        } else {

            stepToPlay = promotion.getStep(index);
        }

        // Returns with no state change when the target is missing or the promotion has no current
        // step.
        if (stepToPlay == null || promotion == null || promotion.getCurrentStep() == null) {
            return;
        }

        // The promotion's current step, read before setCurrentIndex is called, is tagged SKIPPABLE
        // or DEFAULT from its event data, which replaces any RELEVANT tag set at start.
        promotion.getCurrentStep().getPromotionEventsData().setStepType(
                promotion.getCurrentStep().getPromotionEventsData().isSkippable()
                        ? StepType.SKIPPABLE : StepType.DEFAULT);


        stepIndex = index;
        promotion.setCurrentIndex(stepIndex);

        playStep(stepToPlay);
    }

    public void addListener(WalkthroughListener walkThroughListener) {
        if (walkThroughListener == null) {
            return;
        }
        // Null and already-registered listeners are ignored, so a listener added twice here is
        // still notified once per event.
        if (!listeners.contains(walkThroughListener)) {
            this.listeners.add(walkThroughListener);
        }
    }


    /**
     * Common end point for every way of showing a step: it updates the step pair, sends tracking,
     * starts the runner and notifies listeners.
     */
    public void playStep(PromotionStep step) {
        try {

            if (step == null || promotion == null) {
                SdkLogger.error("PlayStep() called with empty step object or mWtPromotionObject is null");
                return;
            }

            // The previous step moves only when a different step is played or there is none yet,
            // so replaying the same step keeps its real predecessor.
            if (currentStep != step || previousStep == null) {
                previousStep = currentStep;
            }

            currentStep = step;

            // Transition tracking is sent only for step types 3, 4, 5 and 7.
            if (currentStep.getStepType() == 3 || currentStep.getStepType() == 4 || currentStep.getStepType() == 5 || currentStep.getStepType() == 7) {
                PromotionEventTracker.trackStepTransition(promotion, currentStep, previousStep);
            }

            // The runner starts before listeners hear onStepPlayed; an exception in either is
            // logged and swallowed.
            stepTracker.start(currentStep);
            for (WalkthroughListener listener : listeners) {
                listener.onStepPlayed(promotion);
            }

        } catch (Exception e) {
            SdkLogger.error("failed to play step " + e.getMessage());
        }
    }

    /**
     * SWT promotions are started later on a thread pool through DeferredStart, with a delay of
     * 100, which calls startFromStepId. Linear ones play at once from the first relevant index,
     * and nothing plays when none is found.
     */
    public final void startFromRelevantStep(final PromotionFlow promotionObject) {
        try {
            if (promotionObject.isSWT()) {
                ThreadPools.executeParallelDelayed(new DeferredStart(this, promotionObject), 100L);
            } else {
                Integer index = findRelevantStepIndex(promotionObject, true);
                if (index != null) {
                    SdkLogger.info("Walkthrough will start from relevant step index (%s)", index + 1);
                    // A start past index 0 is tagged RELEVANT and index 0 DEFAULT; the log shows
                    // the 1-based number, so index 2 prints 3.
                    promotionObject.getStep(index).getPromotionEventsData().setStepType(index > 0 ? StepType.RELEVANT : StepType.DEFAULT);
                    playFromIndex(promotionObject, index);
                }
            }

        } catch (Exception e) {
            SdkLogger.error("failed to getStartStep " + e.getMessage());
        }
    }

    /**
     * In SWT mode this is just the initial step id. In linear mode it returns the first step that
     * has a web element description (when the flag is set), or a filter view on the current
     * screen, or is of type 2. Overlay steps also need an anchor whose orientation matches the
     * current one. Returns null if no step qualifies or on an exception.
     */
    public static Integer findRelevantStepIndex(PromotionFlow promotionObject, boolean isDownloadWebElementEnable) {
        try {
            if (promotionObject.isSWT()) {
                return promotionObject.getInitialStepId();
            }

            for (int index = 0; index < promotionObject.getStepCount(); index++) {
                PromotionStep step = promotionObject.getStep(index);
                boolean isForceDownloadWebElement = step != null
                        && step.getElement() != null
                        && step.getElement().getData() != null
                        && step.getElement().getData().hasWebElementDescription();

                if (step != null) {

                    // && binds tighter than ||, so this reads as (flag and web description) or
                    // (filter view present and on the current screen).
                    boolean isFilterVisible = isDownloadWebElementEnable
                            && isForceDownloadWebElement
                            || step.getFilterView() != null
                            && EventManager.getInstance().isCurrentScreen(step.getFilterView());

                    if (isFilterVisible || step.isStepType2()) {

                        if (!step.isOverlayStep() || step.getElement() != null
                                && step.getElement().getAnchor() != null
                                && ViewUtils.getOrientation() == step.getElement().getAnchor().getOrientation()) {

                            return index;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return null;
    }

    /**
     * Static bridge that DeferredStart.run uses to reach startFromStepId.
     */
    public static void startFromStepIdFor(WalkthroughController controller, PromotionFlow promotionObject) {
        controller.startFromStepId(promotionObject);
    }

    /**
     * reset runs first, so onStart can fire again for the new run because stepIndex equals
     * startIndex and notified is false. finished is cleared here, since reset leaves it alone.
     */
    public void playFromIndex(PromotionFlow wtPromotionObject, Integer startIndex) {
        reset();
        if (wtPromotionObject != null) {
            swtMode = wtPromotionObject.isSWT();
            finished = false;
            promotion = wtPromotionObject;
            this.stepIndex = startIndex;
            this.startIndex = startIndex;

            // A missing step makes playStep log and return, but the promotion and indexes stay
            // set.
            currentStep = swtMode ? promotion.getStepById(startIndex) : promotion.getStep(startIndex);
            promotion.setCurrentIndex(startIndex);
            playStep(currentStep);

        } else {
            SdkLogger.error("playWalkThrough() failed with wt promotion object == null!!");
        }
    }

    @Override
    public void onAction(Marker item) {
        if (promotion == null) {
            return;
        }

        // onStart is sent on every call while the run is still at its start step, not only on the
        // first.
        if (stepIndex == startIndex) {
            for (WalkthroughListener listener : listeners) {
                listener.onStart(promotion);
                notified = true;
            }
        }

        if (!enterNotified) {
            for (WalkthroughListener listener : listeners) {
                listener.onEnter(promotion);
                enterNotified = true;
            }
        }

        // A transition is reported only when both steps exist, so the first step of a run sends
        // none. item must be a PromotionViewHolder or null, as onVerify passes.
        for (WalkthroughListener listener : listeners) {
            if (previousStep != null && currentStep != null) {
                listener.onStepTransition(promotion, previousStep, currentStep, (PromotionViewHolder) item);
            }
        }

    }

    @Override
    public void onTimeout() {
        if (promotion == null) {
            return;
        }

        // Each listener gets onStepChanged for the current step and then onStepEnd, and the run is
        // reset after all listeners are called; finished is unchanged.
        for (WalkthroughListener listener : listeners) {
            if (currentStep != null) {
                listener.onStepChanged(promotion, currentStep);
            }
            listener.onStepEnd(promotion);
        }
        reset();
    }

    /**
     * Without a start point, play begins at the initial step id. Otherwise one rule per flow-graph
     * step id is evaluated. The collectors all share one result map, so the one that completes it
     * picks the start step. Any exception falls back to the initial step.
     */
    public final void startFromStepId(final PromotionFlow promotionObject) {
        try {

            final HashMap<String, Boolean> resultByConnectedCampaign = new HashMap<>();

            JSONObject mStartPoint = promotionObject.getStartPoint();
            if (mStartPoint != null) {
                // retrieve stepsIds
                FlowGraph flowGraph = new FlowGraph(promotionObject.getStepsById(), promotionObject.getInitialStepId(), 0, promotionObject.getPromotionEventsData().isConnected());
                List<Integer> stepIds = flowGraph.getNodeIds();

                for (Integer stepId : stepIds) {
                    String key = String.valueOf(stepId);
                    // Step ids with no entry in the start point still get a rule object, with a
                    // null rule, rather than being skipped.
                    String rule = mStartPoint.optString(key, null);

                    StepElementRule stepElementRule = new StepElementRule(rule,
                            String.valueOf(stepId),
                            new StepResultCollector(this, resultByConnectedCampaign, stepIds, promotionObject));
                    pendingFetches.add(stepElementRule);

                    stepElementRule.evaluate(promotionObject.getPromotionId());

                }
            } else {
                playFromIndex(promotionObject, promotionObject.getInitialStepId());
            }
        } catch (Exception e) {
            SdkLogger.error("failed to getStartFromStepId " + e.getMessage());
            playFromIndex(promotionObject, promotionObject.getInitialStepId());
        }
    }

    @Override
    public void onRetryAction(Marker item) {
        if (promotion == null) {
            return;
        }

        if (stepIndex == startIndex) {
            for (WalkthroughListener listener : listeners) {
                listener.onStart(promotion);
                notified = true;
            }
        }

        PromotionEventTracker.trackStepEvent(promotion, currentStep, previousStep, 0);
        if (item != null) {
            PromotionStep nextStep = ((NextStepResult) item).getNextStep();
            // The branch taken becomes the current step id, as in playStepAtIndex, so the next
            // advance goes on from it rather than from the split step.
            if (nextStep != null && nextStep.getStepUuid() != null) {
                stepIndex = nextStep.getStepUuid();
                promotion.setCurrentIndex(stepIndex);
            }
            playStep(nextStep);
        }
    }

    /**
     * Ends the flow for listeners and passes the current step's connected campaign, or null when
     * there is no current step. Unlike advanceOrFinish, it neither sets finished nor resets.
     */
    @Override
    public void onWait() {
        if (promotion == null) {
            return;
        }

        String connectedCampaign = currentStep != null ? currentStep.getConnectedCampaign() : null;

        for (WalkthroughListener listener : listeners) {
            listener.onFinish(promotion, connectedCampaign);
        }
    }

    /**
     * Clears per-run state, then looks for the relevant step. The promotion, mode and finished
     * flag stay as they are until playFromIndex replaces them.
     */
    public void startWalkthrough(PromotionFlow promotionFlow) {
        reset();
        if (promotionFlow != null) {
            try {
                startFromRelevantStep(promotionFlow);
            } catch (Exception e) {
                SdkLogger.error("failed to start walkthrough " + e.getMessage());
            }
        } else {
            SdkLogger.error("playWalkThrough() failed with wt promotion object == null!!");
        }
    }

    /**
     * An interaction advances the flow, while onVerify below reports an action with no view
     * holder.
     */
    @Override
    public void onInteract() {
        advance();
    }

    @Override
    public void onVerify() {
        onAction(null);
    }

    /**
     * Sends the step event for the step being left, then moves on or finishes.
     */
    public final void advance() {
        if (promotion == null) {
            return;
        }

        if (stepIndex == startIndex) {
            for (WalkthroughListener listener : listeners) {
                listener.onStart(promotion);
                notified = true;
            }
        }

        PromotionEventTracker.trackStepEvent(promotion, currentStep, previousStep, 0);
        advanceOrFinish();
    }

    public PromotionStep getCurrentStep() {
        return currentStep;
    }

    public String getPromotionId() {
        if (promotion == null) {
            return "";
        }
        return promotion.getPromotionId();
    }

    public PromotionStep getPreviousStep() {
        return previousStep;
    }

    /**
     * Does nothing once finished. Before onStart has been sent it replays the current step instead
     * of moving.
     */
    public void advanceOrFinish() {
        if (promotion == null || finished) {
            return;
        }

        if (!notified && currentStep != null) {
            playStep(currentStep);
            return;
        }

        int nextIndex;
        // Linear mode moves one position unless this is the last step: with 5 steps, index 3 goes
        // to 4 but index 4 finishes. SWT mode moves when the current step has a filter id or a
        // positive next-step id.
        if (!swtMode && stepIndex < promotion.getStepCount() - 1) {
            nextIndex = stepIndex + 1;
        } else if (swtMode && promotion.getCurrentStep() != null && (promotion.getCurrentStep().getFilterId() != null || (promotion.getCurrentStep().getNextStepId() != null && promotion.getCurrentStep().getNextStepId() > 0))) {
            nextIndex = getAdjacentIndex(true);
        } else {

            // With no next step, listeners get onFinish with no campaign, finished blocks later
            // calls, and the run is reset.
            for (WalkthroughListener listener : listeners) {
                listener.onFinish(promotion, null);
            }
            this.finished = true;
            reset();
            return;
        }
        // stepIndex is set here whether or not the target exists; playStepAtIndex sets it again
        // only on success.
        stepIndex = nextIndex;
        playStepAtIndex(nextIndex);
    }

    /**
     * Swaps current and previous, so a second goBack returns forward again. In SWT mode
     * getAdjacentIndex(false) reads the uuid of the step that is now current. In linear mode that
     * step is looked up by identity, and the index falls back to stepIndex - 1 if it is not found.
     */
    public void goBack() {
        if (previousStep == null) {
            return;
        }

        PromotionStep stash = currentStep;
        currentStep = previousStep;
        previousStep = stash;

        Integer prevIndex = getAdjacentIndex(false);
        if (!swtMode && promotion != null) {
            for (int i = 0; i < promotion.getStepCount(); i++) {
                if (promotion.getStep(i) == currentStep) {
                    prevIndex = i;
                    break;
                }
            }
        }
        if (prevIndex != null) {
            stepIndex = prevIndex;
        }
        if (promotion != null) {
            promotion.setCurrentIndex(stepIndex);
        }
        playStep(currentStep);
    }

    public void replayCurrentStep() {
        if (currentStep != null) {
            playStep(currentStep);
        }
    }

    /**
     * Cancels the step runner and clears the step pair, indexes and notification flags. The
     * promotion, swtMode, finished and pendingFetches are left unchanged.
     */
    public final void reset() {
        stepTracker.cancel();
        currentStep = null;
        previousStep = null;
        startIndex = 0;
        stepIndex = 0;
        notified = false;
        enterNotified = false;
    }

    public void stop() {
        reset();
    }
}
