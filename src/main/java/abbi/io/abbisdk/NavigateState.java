/*
 * The promoted flag picks every visual in this state. Promoted gives navigate state 3, main bubble
 * state 10, an invisible status label and a hidden click overlay. Unpromoted gives states 2 and 9,
 * a visible label, and an overlay shown unless capture is blocked. It skips the base reset, so
 * untouched views keep their previous visibility, and the inherited handlers hide the scroll and
 * input views.
 */
package abbi.io.abbisdk;

import android.view.View;

public class NavigateState extends BaseBubbleState {
    public final boolean promoted;

    public NavigateState(boolean promoted) {
        this.promoted = promoted;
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
        int state = promoted ? 3 : 2;
        navigateBubble.setState(state);

        // Toggle main bubble
        int drawable = promoted ? 10 : 9;
        mainBubble.setMainBubbleState(drawable);
        ViewUtils.applyBackground(mainBubble, createBubbleDrawable(SdkConstants.whiteColor));

        // Toggle walkthrough bubble
        walkthroughBubble.setVisibility(View.VISIBLE);
        walkthroughBubble.setState(2);
    }

    @Override
    public void onScreenEvent(StatusLabelView statusBubble) {
        statusBubble.setVisibility(promoted ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClickEvent(CaptureOverlay clickOverlay) {
        // For example, the overlay shows only when capture is not blocked and the state is not
        // promoted; if either is true, it is hidden.
        boolean shouldShow = !ViewUtils.isCaptureBlocked() && !promoted;
        clickOverlay.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        clickOverlay.recenter();
    }

}
