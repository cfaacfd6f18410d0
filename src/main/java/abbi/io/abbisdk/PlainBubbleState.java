/*
 * Shows only the main bubble, in state 6 on an accent-color oval, after the base reset; it differs
 * from MainBubbleState in color and in hiding the progress tracker.
 */
package abbi.io.abbisdk;

import android.view.View;

public class PlainBubbleState extends BaseBubbleState {
    @Override
    public void onSelectionEvent(BubbleLayout layout) {
        super.onSelectionEvent(layout);

        final StateBubbleView mainBubble = layout.getMainBubbleView();
        mainBubble.setVisibility(View.VISIBLE);
        mainBubble.setMainBubbleState(6);
        ViewUtils.applyBackground(mainBubble, createBubbleDrawable(SdkConstants.accentColor));
    }

}
