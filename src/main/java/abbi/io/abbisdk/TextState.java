/*
 * Selection shows the navigate bubble in state 2 and the main bubble, then either an error-colored
 * blocked layout or the enabled or disabled bubble with the status bubble and an animated layout.
 * Screen events show the input text cut to the shared maximum, and click events show the capture
 * overlay unless capture is blocked. It skips the base reset, so views it leaves alone keep their
 * earlier state.
 */
package abbi.io.abbisdk;

import android.animation.LayoutTransition;
import android.view.View;

public class TextState extends BaseBubbleState {

    public final boolean enabled;
    public final boolean hideInput;
    public final String text;

    public TextState(boolean enabled, boolean hideInput, String text) {
        this.enabled = enabled;
        this.hideInput = hideInput;
        this.text = text;
    }

    @Override
    public void onSelectionEvent(BubbleLayout layout) {
        final StateBubbleView mainBubble = layout.getMainBubbleView();
        final StatusBubbleView statusBubble = layout.getSecondaryBubbleView();
        final BubbleView navigateBubble = layout.getNavigateBubbleView();

        navigateBubble.setVisibility(View.VISIBLE);
        navigateBubble.setState(2);

        mainBubble.setVisibility(View.VISIBLE);
        layout.getEditWtBadge().setVisibility(View.GONE);

        // The buttons get state 0, but their visibility stays as the previous state set it.
        layout.getPreciseCaptureButtonsLayout().setPreciseCaptureButtonsState(0);

        if (ViewUtils.isCaptureBlocked()) {
            // The blocked branch does not call setEnabled, so the main bubble keeps its previous
            // enabled flag.
            mainBubble.setMainBubbleState(2);
            ViewUtils.applyBackground(mainBubble, createBubbleDrawable(SdkConstants.errorColor));

            statusBubble.setVisibility(View.GONE);
        } else {
            // Enabled shows state 6 on errorColor; disabled shows state 9 on white.
            mainBubble.setMainBubbleState(enabled ? 6 : 9);
            ViewUtils.applyBackground(mainBubble, createBubbleDrawable(enabled ? SdkConstants.errorColor : SdkConstants.whiteColor));
            mainBubble.setEnabled(enabled);

            statusBubble.setVisibility(View.VISIBLE);
            statusBubble.setState(2);

            layout.setLayoutTransition(new LayoutTransition());
        }
    }

    @Override
    public void onScreenEvent(StatusLabelView statusBubble) {
        // Bubble text
        statusBubble.setVisibility(View.VISIBLE);
        statusBubble.setDimmed(!hideInput);

        String inputText = text;
        // text must be non-null; for example, 80 characters show as the first 50 while the cap is
        // unchanged.
        if (inputText.length() > BubbleState.getMaxTextLength()) {
            inputText = inputText.substring(0, BubbleState.getMaxTextLength());
        }

        statusBubble.setText(inputText);
    }

    @Override
    public void onClickEvent(CaptureOverlay clickOverlay) {
        if (ViewUtils.isCaptureBlocked()) {
            clickOverlay.setVisibility(View.GONE);
        } else {
            clickOverlay.setVisibility(View.VISIBLE);
            // The overlay is recentered only when the state is disabled.
            if (!enabled) {
                clickOverlay.recenter();
            }
        }
    }
}
