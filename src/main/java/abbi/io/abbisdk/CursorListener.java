/*
 * Callback contract between the draggable capture crosshair and the code that resolves the point
 * under it.
 */
package abbi.io.abbisdk;

/**
 * Receives the capture cursor's position. captureAt gets raw screen coordinates; notify is true
 * once the cursor comes to rest, so the capture state is reported then and not on every move.
 */
public interface CursorListener {
    void captureAt(int x, int y, boolean notify);

    /**
     * CursorView calls this when the gesture is cancelled, and reports no point with it.
     */
    void onFinish();
}
