/*
 * Click listener for the greyed start button; its onClick does nothing, so taps have no effect.
 */
package abbi.io.abbisdk;

import android.view.View;

public class StartPreciseGreyedClickListener implements View.OnClickListener {
    public StartPreciseGreyedClickListener(PreciseCaptureView captureView) {
    }

    @Override
    public void onClick(View v) {
    }
}
