/*
 * On each frame of the accelerating ripple animator, copies the animated radius to the view's
 * filled circle and the opacity to its fill paint alpha, then invalidates the view to redraw it.
 */
package abbi.io.abbisdk;

import android.animation.ValueAnimator;

public class FastAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final RippleView view;

    public FastAnimatorListener(RippleView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        RippleView.setFastRadius(view, (int) animator.getAnimatedValue("radius"));
        RippleView.getFillPaint(view).setAlpha((Integer) animator.getAnimatedValue("opacity"));
        view.invalidate();
    }
}
