/*
 * Declares the one callback through which layout changes reach the UI.
 */
package abbi.io.abbisdk;

/**
 * Told by LayoutChangeWatcher when the decor view's size changed or the window lost focus, so the
 * UI can be refreshed for the new layout.
 */
public interface LayoutListener {
    void onLayoutChanged();
}
