/*
 * Forwards a tap on the level-down button to the capture view's action callback as
 * onSecondaryClick; the tap is ignored while that callback is null.
 */
package abbi.io.abbisdk;

import android.view.View;

public class LevelDownClickListener implements View.OnClickListener {
    public final PreciseCaptureView captureView;

    public LevelDownClickListener(PreciseCaptureView captureView) {
        this.captureView = captureView;
    }

    @Override
    public void onClick(View v) {
        if (PreciseCaptureView.getCallback(this.captureView) != null) {
            PreciseCaptureView.getCallback(this.captureView).onSecondaryClick();
        }
    }
}
