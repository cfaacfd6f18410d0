package abbi.io.abbisdk;

import android.view.View;
import android.view.ViewGroup;

/**
 * When the overlay leaves its window, the dim layer is removed too so it is not left behind.
 */
public class OverlayAttachListener implements View.OnAttachStateChangeListener {

        public final CaptureOverlay owner;

        public OverlayAttachListener(CaptureOverlay owner) {
            this.owner = owner;
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Remove dim layer
            if (CaptureOverlay.getDimLayout(owner) != null && CaptureOverlay.getDimLayout(owner).getParent() != null) {
                ((ViewGroup) CaptureOverlay.getDimLayout(owner).getParent()).removeView(CaptureOverlay.getDimLayout(owner));
            }
        }
}
