/*
 * Selection shows the main bubble in state 7 on accent. For a current walkthrough promotion not of
 * class SWT, it also shows the secondary bubble in state 4 and a badge counting edited steps.
 * Scroll shows the progress tracker for the same kind of promotion when the step is non-null, and
 * input events pass user steps to the input view or clear it. Each callback calls the base first,
 * so anything not shown here stays hidden.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionClass;
import abbi.io.abbisdk.model.WMPromotionObject;
import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class PromotionState extends BaseBubbleState {

    public final StepSnapshot step;

    public PromotionState(StepSnapshot step) {
        this.step = step;
    }

    @Override
    public void onSelectionEvent(BubbleLayout layout) {
        super.onSelectionEvent(layout);

        final StateBubbleView mainBubble = layout.getMainBubbleView();
        mainBubble.setVisibility(View.VISIBLE);
        mainBubble.setMainBubbleState(7);
        ViewUtils.applyBackground(mainBubble, createBubbleDrawable(SdkConstants.accentColor));

        Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        TextView badgeEditWt = layout.getEditWtBadge();

        // The badge stays hidden while WMPromotionsActivity is current; this GONE matches what the
        // base reset already set.
        if (currentActivity instanceof WMPromotionsActivity) {
            badgeEditWt.setVisibility(View.GONE);
        } else {
            WMPromotionObject promotionObject = CampaignManager.getInstance().getCurrentPromotionObject();

            if (promotionObject != null) {
                if (promotionObject.isWalkthrough() && promotionObject.getCls() != PromotionClass.SWT) {
                    final StatusBubbleView walkthroughBubble = layout.getSecondaryBubbleView();
                    walkthroughBubble.setVisibility(View.VISIBLE);
                    walkthroughBubble.setState(4);

                    // Every walkthrough promotion object is expected to be a PromotionFlow; any
                    // other type throws ClassCastException here.
                    PromotionFlow flow = (PromotionFlow) promotionObject;
                    int editedStepCount = flow.countEditedSteps();
                    // With zero edited steps, the badge keeps the GONE set by the base reset.
                    if (editedStepCount > 0) {
                        GradientDrawable shape = new GradientDrawable();
                        shape.setCornerRadius(100);
                        shape.setColor(Color.WHITE);

                        badgeEditWt.setTextColor(Color.parseColor(SdkConstants.accentColor));
                        badgeEditWt.setBackground(shape);
                        badgeEditWt.setVisibility(View.VISIBLE);
                        // The count text is posted to the main looper, so it is applied on a later
                        // main-thread pass after this method returns, not immediately.
                        new Handler(Looper.getMainLooper()).post(new BadgeCountUpdater(this, badgeEditWt, editedStepCount));
                    }
                }
            }
        }
    }

    @Override
    public void onScrollEvent(ProgressTracker tracker) {
        super.onScrollEvent(tracker);

        WMPromotionObject promotionObject = CampaignManager.getInstance().getCurrentPromotionObject();

        if (promotionObject != null) {
            if (promotionObject.isWalkthrough() &&
                    promotionObject.getCls() != PromotionClass.SWT &&
                    step != null) {

                tracker.setVisibility(View.VISIBLE);
                tracker.updateProgress(step);
            }
        }
    }

    @Override
    public void onInputEvent(InputEvent inputEvent) {
        super.onInputEvent(inputEvent);

        // With a null step, the input view stays hidden and is neither set nor cleared.
        if (step != null) {
            if (step.isFromUser()) {
                inputEvent.setStep(step);
                inputEvent.refresh();
            } else {
                inputEvent.clear();
            }
        }
    }
}
