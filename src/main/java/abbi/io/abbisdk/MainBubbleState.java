/*
 * Shows only the main bubble, in state 6 on a primary-color oval, after the base reset.
 */
package abbi.io.abbisdk;

import android.view.View;

public class MainBubbleState extends BaseBubbleState {
    @Override
    public void onSelectionEvent(BubbleLayout layout) {
        super.onSelectionEvent(layout);

        final StateBubbleView mainBubble = layout.getMainBubbleView();
        mainBubble.setVisibility(View.VISIBLE);
        mainBubble.setMainBubbleState(6);
        ViewUtils.applyBackground(mainBubble, createBubbleDrawable(SdkConstants.primaryColor));
    }

    /**
     * The empty override keeps the progress tracker's current visibility.
     */
    @Override
    public void onScrollEvent(ProgressTracker tracker) {

    }

}
