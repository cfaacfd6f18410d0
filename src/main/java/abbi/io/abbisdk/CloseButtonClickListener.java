/*
 * Forwards a tap on the capture bar's x button to the bar's lifecycle listener as onResume,
 * ignoring the tap while no listener is set.
 */
package abbi.io.abbisdk;

import android.view.View;

public class CloseButtonClickListener implements View.OnClickListener {
    public final PreciseCaptureView captureView;

    public CloseButtonClickListener(PreciseCaptureView captureView) {
        this.captureView = captureView;
    }

    @Override
    public void onClick(View v) {
        if (PreciseCaptureView.getListener(this.captureView) != null) {
            PreciseCaptureView.getListener(this.captureView).onResume();
        }
    }
}
