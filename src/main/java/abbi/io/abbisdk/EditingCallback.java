/*
 * Callback of the editing panel: preview events plus discard and save.
 */
package abbi.io.abbisdk;

public interface EditingCallback extends PreviewSurface.PreviewListener {
    void onDiscard();
    void onSave();
}
