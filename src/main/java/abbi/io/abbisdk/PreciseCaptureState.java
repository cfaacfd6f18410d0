/*
 * Selection shows the navigate bubble in state 2, then either an error-colored blocked layout or
 * the enabled or disabled main bubble, the optional status bubble and capture buttons in
 * captureState. Screen events show the truncated input text, and click events show or hide the
 * capture overlay. It skips the base reset, so views it does not set keep their earlier state.
 */
package abbi.io.abbisdk;

import android.animation.LayoutTransition;
import android.view.View;

public class PreciseCaptureState extends BaseBubbleState {

    public final boolean secondaryVisible;
    public final boolean enabled;
    public final String text;
    public final int captureState;
    public final boolean hideInput;

    public PreciseCaptureState(boolean enabled, boolean secondaryVisible, int captureState, boolean hideInput, String input) {
        this.enabled = enabled;
        this.secondaryVisible = secondaryVisible;
        this.captureState = captureState;
        this.hideInput = hideInput;
        this.text = input;
    }

    @Override
    public void onSelectionEvent(BubbleLayout layout) {
        final StateBubbleView mainBubble = layout.getMainBubbleView();
        final StatusBubbleView statusBubble = layout.getSecondaryBubbleView();

        // Toggle bubbles visibility
        mainBubble.setVisibility(View.VISIBLE);

        // Show navigate bubble
        final BubbleView navigateBubble = layout.getNavigateBubbleView();
        navigateBubble.setVisibility(View.VISIBLE);
        navigateBubble.setState(2);

        // The blocked layout is used only when capture is blocked and precise capture is not
        // visible; if precise capture is visible, the normal branch runs even while blocked.
        if (ViewUtils.isCaptureBlocked() && !ViewUtils.isPreciseCaptureVisible()) {
            mainBubble.setMainBubbleState(3);
            ViewUtils.applyBackground(mainBubble, createBubbleDrawable(SdkConstants.errorColor));

            statusBubble.setVisibility(View.GONE);

            layout.getPreciseCaptureButtonsLayout().setVisibility(View.GONE);
        } else {
            // For example, enabled gives state 3 on errorColor and an enabled bubble, while
            // disabled gives state 9 on white and a disabled bubble.
            mainBubble.setMainBubbleState(enabled ? 3 : 9);
            mainBubble.setEnabled(enabled);
            ViewUtils.applyBackground(mainBubble, createBubbleDrawable(enabled ? SdkConstants.errorColor : SdkConstants.whiteColor));

            if (secondaryVisible) {
                statusBubble.setVisibility(View.VISIBLE);
                statusBubble.setState(2);
            } else {
                statusBubble.setVisibility(View.GONE);
            }

            // Installs a LayoutTransition so visibility changes in the layout animate, until a
            // state that calls the base reset clears it.
            layout.setLayoutTransition(new LayoutTransition());

            layout.getPreciseCaptureButtonsLayout().setPreciseCaptureButtonsState(captureState);

            // Capture states 8 and 10 also set the levels to 4, and onClickEvent hides and
            // recenters the overlay for the same two states.
            if (captureState == 8 || captureState == 10) {
                layout.getPreciseCaptureButtonsLayout().setPreciseCaptureLevelsState(4);
            }
        }
    }

    @Override
    public void onScreenEvent(StatusLabelView statusBubble) {
        // Bubble text
        statusBubble.setDimmed(!hideInput);
        statusBubble.setVisibility(View.VISIBLE);

        String inputText = text;

        // text must be non-null; for example, 60 characters show as the first 50 with the default
        // cap.
        if (inputText.length() > BubbleState.getMaxTextLength()) {
            inputText = inputText.substring(0, BubbleState.getMaxTextLength());
        }

        statusBubble.setText(inputText);
    }

    @Override
    public void onClickEvent(CaptureOverlay clickOverlay) {
        // Unlike selection, this check ignores whether precise capture is visible.
        if (ViewUtils.isCaptureBlocked()) {
            clickOverlay.setVisibility(View.GONE);
        } else {
            if (captureState == 8 || captureState == 10) {
                clickOverlay.setVisibility(View.GONE);

                clickOverlay.recenter();
            } else {
                clickOverlay.setVisibility(View.VISIBLE);
            }
        }
    }

}
