/*
 * Plays an automated walkthrough step by simulating a tap on its target, running on the main
 * looper after the automation delay set by scheduleStep. It works out the tap point and picks the
 * dialog root or the decor view as the touch target. It then either taps at once or shows a ripple
 * and hands the tap to a HighlightRunnable 600 ms later. Either way the step click is tracked and
 * the walkthrough player is moved on if one is still running.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ElementStepRunnable implements Runnable {

    public final CampaignManager outer;
    public final PromotionViewHolder stepTarget;
    public final PromotionStep stepData;
    public final PromotionFlow promotion;

    public ElementStepRunnable(CampaignManager outer, PromotionViewHolder view, PromotionStep data, PromotionFlow parent) {
        this.outer = outer;
        this.stepTarget = view;
        this.stepData = data;
        this.promotion = parent;
    }

    @Override
    public void run() {
        float tapPositionX;
        float tapPositionY;
        View anchorTarget;
        try {
            // A ready holder is tapped at the centre of its web element frame. With no element
            // data or no web description, the tap falls back to 0,0.
            if (stepTarget.isReady()) {
                ElementDescription element = stepTarget.getOwner().getData();

                if (element != null) {
                    ElementDescriptor data = element.getWebElementDescription();
                    if (data != null) {
                        RectF frame = data.getFrame();
                        tapPositionX = frame.centerX();
                        tapPositionY = frame.centerY();
                    } else {
                        tapPositionX = 0;
                        tapPositionY = 0;
                    }
                } else {
                    tapPositionX = 0;
                    tapPositionY = 0;
                }
            } else {
                // Otherwise the centre of the view's global visible rect is used. With no view the
                // rect stays empty, so the tap lands at 0,0.
                Rect frame = new Rect();
                anchorTarget = stepTarget.getView();
                if (anchorTarget != null) {
                    anchorTarget.getGlobalVisibleRect(frame);
                }
                tapPositionX = frame.centerX();
                tapPositionY = frame.centerY();
            }

            // A step whose element data marks it as on a dialog sends the touch to the dialog root
            // instead of the decor view.
            boolean isDialogShowing = stepData.getElement() != null && stepData.getElement().getData() != null && stepData.getElement().getData().isOnDialog();
            View parent = isDialogShowing ? ViewUtils.findDialogRoot() : ViewUtils.getDecorView();

            // Check for last validation before step auto play
            if (parent != null) {

                // With the tap effect the touch waits 600 ms for the ripple. If there is no
                // activity, nothing is tapped and the walkthrough is not advanced.
                if (stepData.isTapEffectEnabled()) {
                    Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

                    if (activity != null) {
                        final RippleView targetView = new RippleView(activity, (int) tapPositionX, (int) tapPositionY);
                        if (isDialogShowing && stepTarget.getView() != null) {
                            ViewGroup layoutParams = (ViewGroup) ViewUtils.findDialogRoot();
                            anchorTarget = ViewUtils.getTopViewBeforeDecor(stepTarget.getView());
                            int[] locationInWindow0 = new int[2];
                            anchorTarget.getLocationInWindow(locationInWindow0);
                            // On a dialog the ripple sits in the dialog root, so the global tap
                            // point is shifted by the window position of the target's top view.
                            // For example, a tap at (500, 900) with that view at (100, 300)
                            // becomes (400, 600). HighlightRunnable also taps at this shifted
                            // point.
                            tapPositionX -= locationInWindow0[0];
                            tapPositionY -= locationInWindow0[1];
                            targetView.setCenter((int) tapPositionX, (int) tapPositionY);
                            targetView.setLayoutParams(new RelativeLayout.LayoutParams(anchorTarget.getWidth(), anchorTarget.getHeight()));
                            if (layoutParams != null) {
                                layoutParams.addView(targetView);
                            }
                        } else {
                            // Outside dialogs the ripple is attached to the activity at the
                            // unshifted point.
                            ViewUtils.attachView(activity, targetView, true);
                        }

                        targetView.startAnimation();

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new HighlightRunnable(this, targetView, parent, tapPositionX, tapPositionY), 600);
                    }
                } else {
                    // Without the tap effect the touch is sent at once.
                    TouchSimulator.performTouch(parent, tapPositionX, tapPositionY);

                    if (outer.walkthroughPlayer != null) {
                        // Track STEP_CLK event
                        try {
                            // The click is tracked before advanceOrFinish, while the player still
                            // reports this step's previous step.
                            PromotionEventTracker.trackStepEvent(promotion, stepData, outer.walkthroughPlayer.getPreviousStep(), 5);
                            outer.walkthroughPlayer.advanceOrFinish();
                        } catch (Exception e) {
                            SdkLogger.error("Walkthrough player step main " + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure is only logged, and any steps after it, including the advance, do not run.
            SdkLogger.error(e.getMessage());
        }
    }
}
