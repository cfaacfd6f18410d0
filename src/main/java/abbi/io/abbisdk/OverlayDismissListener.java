/*
 * Detaches the given overlay once its exit animation ends; Android also calls onAnimationEnd after
 * a cancel, so a cancelled animation removes it too.
 */
package abbi.io.abbisdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class OverlayDismissListener extends AnimatorListenerAdapter {
    public final OverlayView overlay;

    public OverlayDismissListener(OverlayView view) {
        overlay = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        OverlayView.dismiss(overlay);
    }
}
