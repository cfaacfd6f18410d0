/*
 * Shows the main bubble in state 0 on a primary-color oval after the base reset. On scroll it
 * hides the progress tracker and then resets it.
 */
package abbi.io.abbisdk;

import android.view.View;

public class ActiveState extends BaseBubbleState {
    @Override
    public void onSelectionEvent(BubbleLayout layout) {
        super.onSelectionEvent(layout);

        final StateBubbleView mainBubble = layout.getMainBubbleView();
        mainBubble.setVisibility(View.VISIBLE);
        mainBubble.setMainBubbleState(0);
        ViewUtils.applyBackground(mainBubble, createBubbleDrawable(SdkConstants.primaryColor));
    }

    @Override
    public void onScrollEvent(ProgressTracker tracker) {
        super.onScrollEvent(tracker);
        // The reset runs after super has set the tracker to GONE, so the tracker stays hidden.
        tracker.reset();
    }
}
