/*
 * Events a capture overlay reports: a step ready with its element and view, loaded data,
 * completion and cancellation.
 */
package abbi.io.abbisdk;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public interface CaptureOverlayListener {
    void onStepReady(ElementDescription element, View view);
    void onDataLoaded(ArrayList data, HashMap viewMap);
    void onComplete();
    void onCancel();
}
