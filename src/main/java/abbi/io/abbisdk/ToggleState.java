/*
 * Selection only makes the main bubble visible and touches nothing else. Scroll toggles the
 * tracker's pause when visible and resumes it otherwise, input events are ignored, and screen and
 * click events hide their views as the base does.
 */
package abbi.io.abbisdk;

import android.view.View;

public class ToggleState extends BaseBubbleState {

    public final boolean visible;

    public ToggleState(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void onSelectionEvent(BubbleLayout layout) {
        layout.getMainBubbleView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollEvent(ProgressTracker tracker) {
        if (visible) {
            tracker.togglePaused();
        } else {
            tracker.resume();
        }
    }

    @Override
    public void onInputEvent(InputEvent inputEvent) {
    }

}
