/*
 * Actions a preview bar reports to its host, on top of the surface callbacks.
 */
package abbi.io.abbisdk;

public interface PreviewActions extends PreviewSurface.SurfaceListener {
    void onPreviewAnother();
    void onStopPreview();
    void onChangeLanguage();
    void onRefresh();
}
