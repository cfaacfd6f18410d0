package abbi.io.abbisdk;

/**
 * Receives recorded user interaction events, one callback for each kind.
 */
public interface EventListener {
    void onClickEvent(ClickEvent event);

    void onSelectionEvent(SelectionEvent event);

    void onScrollEvent(ScrollEvent event);

    void onInputEvent(InputEvent event);

    void onScreenEvent(ScreenEvent event);
}
