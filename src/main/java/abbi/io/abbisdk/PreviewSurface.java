/*
 * The constructor fills in the name and builds an empty strip, then buildStepMarks adds one mark
 * per step and colours them through refreshStepMarks. selectedStepIndex is the shared state:
 * selectStep and reset change it, repaint the marks and hand step details to the subclass's
 * onStepChanged. Taps and long presses go on to the step listener. Subclasses choose the colour
 * with getStyleType and the long-press route with getViewType, and setConnectedPromotion swaps the
 * flow and rebuilds everything.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionClass;
import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Sliding panel of a walk-thru being previewed or edited: the campaign name, the subclass's menu,
 * and a strip with one numbered mark per step. A tap on a mark plays the walk-thru from that step;
 * a long press (only when editing is allowed) opens the step's edit options. Steps are keyed by
 * their uuid in a Smart Walk-Thru and by their position otherwise, as the walk-thru player expects.
 */
public abstract class PreviewSurface extends SlidingPanelView {

    /**
     * What both kinds of surface report: the admin picked a step to play from.
     */
    public interface StepListener {
        /**
         * Receives the same key the marks carry: a uuid or a 0-based position.
         */
        void onStepIndexChanged(Integer stepIndex);
    }

    /**
     * Preview surface callbacks.
     */
    public interface SurfaceListener extends StepListener {
        void refreshViewState();

        void onStepSelected(Integer stepIndex);
    }

    /**
     * Editing surface callbacks.
     */
    public interface PreviewListener extends StepListener {
        void onRecaptureStep(Integer stepIndex);

        void onNavigationCleared();
    }

    public WMPromotionObject promotion;
    /**
     * Usually one of the two subinterfaces; the panel checks the runtime type before calling their
     * extra methods.
     */
    public final StepListener stepListener;
    public final boolean editable;
    /**
     * Null when no step is selected; compared with mark tags by equals.
     */
    public Integer selectedStepIndex;
    public LinearLayout stepsLayout;

    public PreviewSurface(Context context, WMPromotionObject promotion, StepListener listener, boolean editable) {
        // The dismiss listener is made in a static method because super must run before any field
        // is set.
        super(context, dismissListenerFor(listener));
        this.promotion = promotion;
        this.stepListener = listener;
        this.editable = editable;
        // A failure here is logged and leaves the panel without a strip, or with fewer marks.
        try {
            if (valueView != null && promotion != null) {
                valueView.setText(promotion.getName());
            }
            HorizontalScrollView scrollView = new HorizontalScrollView(context);
            stepsLayout = new LinearLayout(context);
            stepsLayout.setOrientation(LinearLayout.HORIZONTAL);
            stepsLayout.setGravity(Gravity.CENTER_VERTICAL);
            scrollView.addView(stepsLayout);
            // The strip is 56 dp high and sits at the top of the footer, 8 dp down.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(56));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = ViewUtils.dpToPx(8);
            if (footerLayout != null) {
                footerLayout.addView(scrollView, params);
            }
            // selectedStepIndex is still null, so no mark starts highlighted.
            buildStepMarks();
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * The panel's slide-out ends by telling the screen, so the bubble shows its own state again.
     */
    public static DismissListener dismissListenerFor(final StepListener listener) {
        return new DismissListener() {
            @Override
            public void onDismissed() {
                // A listener of neither subtype, or a null one, gets nothing.
                if (listener instanceof SurfaceListener) {
                    ((SurfaceListener) listener).refreshViewState();
                } else if (listener instanceof PreviewListener) {
                    ((PreviewListener) listener).onNavigationCleared();
                }
            }
        };
    }

    /**
     * Shows step details: a 1-based step number and its text, or -1 and null when no step is
     * selected.
     */
    public abstract void onStepChanged(int stepNumber, String text);

    /**
     * 0 marks the selected step in the preview colour, 1 in the editing colour.
     */
    public int getStyleType() {
        return 1;
    }

    /**
     * 1 for the editing panel, whose long press recaptures a step; 0 for preview surfaces.
     */
    public int getViewType() {
        return 0;
    }

    public void moveTo(Point position) {
        // Translation moves the panel relative to its laid-out place, not to an absolute screen
        // point.
        setTranslationX(position.x);
        setTranslationY(position.y);
    }

    public void dismissMenus() {
        hide(false);
    }

    /**
     * Clears the selected step.
     */
    public void reset() {
        selectedStepIndex = null;
        refreshStepMarks();
        onStepChanged(-1, null);
    }

    /**
     * The walk-thru moved on to a linked campaign: the panel now follows that one.
     */
    public void setConnectedPromotion(WMPromotionObject promotion) {
        this.promotion = promotion;
        if (valueView != null && promotion != null) {
            valueView.setText(promotion.getName());
        }
        // The marks are rebuilt before reset, so reset repaints the new ones and clears the old
        // selection.
        buildStepMarks();
        reset();
    }

    /**
     * Marks the step with this key (uuid or position) as the current one and shows its details.
     */
    public void selectStep(Integer stepIndex) {
        // The key is stored even when no step has it; then no mark is highlighted and the details
        // are cleared.
        selectedStepIndex = stepIndex;
        refreshStepMarks();
        List steps = getSteps();
        for (int i = 0; i < steps.size(); i++) {
            // equals compares Integer values; == would fail for boxed keys above 127.
            if (stepKey(steps, i).equals(stepIndex)) {
                // Example: uuid keys 812 and 907 with selectStep(907) match at i = 1, so step
                // number 2 and its text are shown.
                onStepChanged(i + 1, ((PromotionStep) steps.get(i)).getDisplayText());
                return;
            }
        }
        onStepChanged(-1, null);
    }

    public final List getSteps() {
        if (promotion instanceof PromotionFlow && ((PromotionFlow) promotion).getSteps() != null) {
            return ((PromotionFlow) promotion).getSteps();
        }
        // A fresh empty list, so loops run zero times and callers never get null.
        return new java.util.ArrayList();
    }

    public final Integer stepKey(List steps, int position) {
        Integer uuid = ((PromotionStep) steps.get(position)).getStepUuid();
        // Only reached with a step from a PromotionFlow, so promotion is non-null here. A
        // PromotionClass.SWT step without a uuid falls back to its position, e.g. 2 for the third
        // step.
        return promotion.getCls() == PromotionClass.SWT && uuid != null ? uuid : Integer.valueOf(position);
    }

    public final void buildStepMarks() {
        if (stepsLayout == null) {
            return;
        }
        stepsLayout.removeAllViews();
        List steps = getSteps();
        for (int i = 0; i < steps.size(); i++) {
            final Integer key = stepKey(steps, i);
            TextView mark = new TextView(getContext());
            // The label is always the 1-based position, whatever the key.
            mark.setText(String.valueOf(i + 1));
            mark.setTextSize(16);
            mark.setGravity(Gravity.CENTER);
            // The tag lets refreshStepMarks find the selected mark.
            mark.setTag(key);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dpToPx(40), ViewUtils.dpToPx(40));
            params.leftMargin = ViewUtils.dpToPx(8);
            mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel highlights the step before the listener hears of it.
                    selectStep(key);
                    if (stepListener != null) {
                        stepListener.onStepIndexChanged(key);
                    }
                }
            });
            mark.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the press unconsumed, so on a non-editable surface
                    // the click listener still plays the step on release.
                    if (!editable) {
                        return false;
                    }
                    selectStep(key);
                    // The editing panel with an editing listener recaptures the step; otherwise a
                    // preview listener gets onStepSelected, and any other listener gets nothing.
                    if (getViewType() == 1 && stepListener instanceof PreviewListener) {
                        ((PreviewListener) stepListener).onRecaptureStep(key);
                    } else if (stepListener instanceof SurfaceListener) {
                        ((SurfaceListener) stepListener).onStepSelected(key);
                    }
                    return true;
                }
            });
            stepsLayout.addView(mark, params);
        }
        refreshStepMarks();
    }

    public final void refreshStepMarks() {
        if (stepsLayout == null) {
            return;
        }
        // The colour is picked once per repaint, and every mark uses it for its outline.
        int color = Color.parseColor(getStyleType() == 0 ? SdkConstants.successColor : SdkConstants.accentColor);
        for (int i = 0; i < stepsLayout.getChildCount(); i++) {
            TextView mark = (TextView) stepsLayout.getChildAt(i);
            // A mark without a tag, or any mark while the selection is null, is drawn unselected:
            // white fill and a coloured number.
            boolean selected = mark.getTag() != null && mark.getTag().equals(selectedStepIndex);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setStroke(ViewUtils.dpToPx(2), color);
            shape.setColor(selected ? color : Color.WHITE);
            mark.setBackground(shape);
            mark.setTextColor(selected ? Color.WHITE : color);
        }
    }
}
