/*
 * Callback that receives the count of selected rows after each change in the selection.
 */
package abbi.io.abbisdk;

/**
 * Told how many rows of a power-mode list are selected after each tap.
 */
public interface SelectionListener {
    void onSelectionChanged(int selectedCount);
}
