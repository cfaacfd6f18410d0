/*
 * Shows only the main bubble, in state 1 on a success-color oval, after the base reset.
 */
package abbi.io.abbisdk;

import android.view.View;

public class SuggestionState extends BaseBubbleState {
    @Override
    public void onSelectionEvent(BubbleLayout layout) {
        super.onSelectionEvent(layout);

        final StateBubbleView mainBubble = layout.getMainBubbleView();
        mainBubble.setVisibility(View.VISIBLE);
        mainBubble.setMainBubbleState(1);
        ViewUtils.applyBackground(mainBubble, createBubbleDrawable(SdkConstants.successColor));
    }

    /**
     * This only delegates to the base, which hides the tracker, so it behaves the same as
     * inheriting.
     */
    @Override
    public void onScrollEvent(ProgressTracker tracker) {
        super.onScrollEvent(tracker);
    }
}
