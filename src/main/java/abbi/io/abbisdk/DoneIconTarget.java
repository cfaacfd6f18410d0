package abbi.io.abbisdk;

import android.graphics.Bitmap;

/**
 * ImageViewTarget that sets a loaded bitmap as the icon of a done button
 *
 */


public class DoneIconTarget extends ImageViewTarget {
    /**
     * The adapter argument is not kept; only the button is held as the target.
     */
    public DoneIconTarget(OnboardingListAdapter adapter, CtaButton view) {
        super(view);
    }

    @Override
    public void onBitmapLoaded(Bitmap loadedBitmap) {
        // The target may be null once the view is gone, so the icon is only set while it is still
        // present.
        CtaButton view = (CtaButton) getTarget();
        if (view != null) {
            view.setIcon(loadedBitmap);
        }
    }
}
