/*
 * Base state that the bubble state classes here extend. On selection it hides the layout's
 * bubbles, badge and capture buttons, re-enables the main bubble and drops any layout transition;
 * each other callback hides the view it receives. Subclasses that call super first start from this
 * blank layout, while those that skip it change only the views they touch.
 */
package abbi.io.abbisdk;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class BaseBubbleState implements EventListener {
    public BaseBubbleState() {
    }

    /**
     * Builds a new oval filled with the given color string; Color.parseColor throws
     * IllegalArgumentException when the string is not a valid color.
     */
    public GradientDrawable createBubbleDrawable(String bubbleBackgroundColorString) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.parseColor(bubbleBackgroundColorString));

        return shape;
    }

    @Override
    public void onSelectionEvent(BubbleLayout layout) {
        layout.getMainBubbleView().setVisibility(View.GONE);
        // A main bubble disabled by TextState or PreciseCaptureState is usable again in the next
        // state that calls this.
        layout.getMainBubbleView().setEnabled(true);
        layout.getSecondaryBubbleView().setVisibility(View.GONE);
        layout.getNavigateBubbleView().setVisibility(View.GONE);
        layout.getEditWtBadge().setVisibility(View.GONE);
        layout.getPreciseCaptureButtonsLayout().setVisibility(View.GONE);
        layout.setLayoutTransition(null);
    }

    @Override
    public void onScreenEvent(StatusLabelView statusBubble) {
        statusBubble.setVisibility(View.GONE);
    }

    @Override
    public void onClickEvent(CaptureOverlay appCompatButton) {
        appCompatButton.setVisibility(View.GONE);
    }

    @Override
    public void onScrollEvent(ProgressTracker tracker) {
        tracker.setVisibility(View.GONE);
    }

    @Override
    public void onInputEvent(InputEvent inputEvent) {
        inputEvent.setVisibility(View.GONE);
    }

}
