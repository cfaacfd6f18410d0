/*
 * Forwards a tap on the v button to the capture view's lifecycle listener as onPause; the tap is
 * ignored while that listener is null.
 */
package abbi.io.abbisdk;

import android.view.View;

public class VideoButtonClickListener implements View.OnClickListener {
    public final PreciseCaptureView captureView;

    public VideoButtonClickListener(PreciseCaptureView captureView) {
        this.captureView = captureView;
    }

    @Override
    public void onClick(View v) {
        if (PreciseCaptureView.getListener(this.captureView) != null) {
            PreciseCaptureView.getListener(this.captureView).onPause();
        }
    }
}
