/*
 * Callback contract with one method for each kind of captured user event: click, selection,
 * scroll, input and screen.
 */
package abbi.io.abbisdk;

public interface EventListener {
    void onClickEvent(CaptureOverlay event);

    void onSelectionEvent(BubbleLayout event);

    void onScrollEvent(ProgressTracker event);

    void onInputEvent(InputEvent event);

    void onScreenEvent(StatusLabelView event);
}
