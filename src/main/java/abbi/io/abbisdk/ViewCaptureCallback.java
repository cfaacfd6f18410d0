/*
 * Receives a captured element's description, or notice that nothing was captured.
 */
package abbi.io.abbisdk;

public interface ViewCaptureCallback {
    void onCaptured(ElementDescription element);

    void onEmpty();

}
