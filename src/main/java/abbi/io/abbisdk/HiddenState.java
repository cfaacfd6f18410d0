/*
 * Sets the same selection, screen and click views as NavigateState with promoted true: main bubble
 * in state 10 on white, navigate bubble in state 3, secondary bubble shown in state 2, status
 * label invisible, and click overlay hidden and recentered. It skips the base reset, so views it
 * does not touch, such as the navigate bubble's visibility, keep what the previous state set.
 */
package abbi.io.abbisdk;

import android.view.View;

public class HiddenState extends BaseBubbleState {

    public HiddenState() {
    }

    @Override
    public void onSelectionEvent(BubbleLayout layout) {
        final StateBubbleView mainBubble = layout.getMainBubbleView();
        final StatusBubbleView walkthroughBubble = layout.getSecondaryBubbleView();
        final BubbleView navigateBubble = layout.getNavigateBubbleView();

        // Toggle bubbles visibility
        mainBubble.setVisibility(View.VISIBLE);
        layout.getEditWtBadge().setVisibility(View.GONE);

        layout.getPreciseCaptureButtonsLayout().setPreciseCaptureButtonsState(0);
        layout.getPreciseCaptureButtonsLayout().setVisibility(View.GONE);

        // Navigate bubble state
        navigateBubble.setState(3);

        // Toggle main bubble
        mainBubble.setMainBubbleState(10);
        ViewUtils.applyBackground(mainBubble, createBubbleDrawable(SdkConstants.whiteColor));

        // Toggle walkthrough bubble
        walkthroughBubble.setVisibility(View.VISIBLE);
        walkthroughBubble.setState(2);

    }

    @Override
    public void onScreenEvent(StatusLabelView statusBubble) {
        // INVISIBLE keeps the label's space in the layout, unlike the base GONE.
        statusBubble.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClickEvent(CaptureOverlay clickOverlay) {
        clickOverlay.setVisibility(View.GONE);
        clickOverlay.recenter();
    }

}
