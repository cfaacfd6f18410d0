/*
 * Shows only the main bubble, in state 1, after the base reset and keeps whatever background it
 * already had.
 */
package abbi.io.abbisdk;

import android.view.View;

public class IdleState extends BaseBubbleState {
    @Override
    public void onSelectionEvent(BubbleLayout layout) {
        super.onSelectionEvent(layout);

        final StateBubbleView mainBubble = layout.getMainBubbleView();

        mainBubble.setVisibility(View.VISIBLE);
        mainBubble.setMainBubbleState(1);
    }

    /**
     * The empty override leaves the progress tracker as it is instead of hiding it.
     */
    @Override
    public void onScrollEvent(ProgressTracker tracker) {

    }
}
