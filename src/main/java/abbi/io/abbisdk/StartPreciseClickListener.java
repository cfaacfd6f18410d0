/*
 * Forwards a tap on the startPrecise button to the capture view's lifecycle listener as onStart;
 * the tap is ignored while that listener is null.
 */
package abbi.io.abbisdk;

import android.view.View;

public class StartPreciseClickListener implements View.OnClickListener {
    public final PreciseCaptureView captureView;

    public StartPreciseClickListener(PreciseCaptureView captureView) {
        this.captureView = captureView;
    }

    @Override
    public void onClick(View v) {
        if (PreciseCaptureView.getListener(this.captureView) != null) {
            PreciseCaptureView.getListener(this.captureView).onStart();
        }
    }
}
