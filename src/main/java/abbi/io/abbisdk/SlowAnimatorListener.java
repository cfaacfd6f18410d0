/*
 * On each frame of the decelerating ripple animator, copies the animated radius to the view's ring
 * and the opacity to its stroke paint alpha, then invalidates the view.
 */
package abbi.io.abbisdk;

import android.animation.ValueAnimator;

public class SlowAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final RippleView view;

    public SlowAnimatorListener(RippleView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        RippleView.setSlowRadius(view, (int) animator.getAnimatedValue("radius"));
        RippleView.getStrokePaint(view).setAlpha((Integer) animator.getAnimatedValue("opacity"));
        view.invalidate();
    }
}
