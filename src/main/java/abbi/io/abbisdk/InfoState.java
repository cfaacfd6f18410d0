/*
 * Shows only the main bubble, in state 5 on a success-color oval, after the base reset; every
 * other callback hides its view.
 */
package abbi.io.abbisdk;

import android.view.View;

public class InfoState extends BaseBubbleState {
    @Override
    public void onSelectionEvent(BubbleLayout layout) {
        super.onSelectionEvent(layout);

        final StateBubbleView mainBubble = layout.getMainBubbleView();
        mainBubble.setVisibility(View.VISIBLE);
        mainBubble.setMainBubbleState(5);
        ViewUtils.applyBackground(mainBubble, createBubbleDrawable(SdkConstants.successColor));
    }
}
