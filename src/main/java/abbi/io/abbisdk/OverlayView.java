/*
 * Base overlay layout centred in its parent, with an optional child overlay and shadow. show
 * records the animation config and animates the overlay in, then the child and the shadow. hide
 * animates the child and the overlay out, and the end of either exit animation removes the whole
 * overlay from its parent. When no animator can be made, or making one fails, the exit falls back
 * to immediate removal.
 */
package abbi.io.abbisdk;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public abstract class OverlayView extends RelativeLayout {

    public LayoutParams layoutParams;
    public GestureConfig animationConfig;
    public Callback listener;
    public PromotionContainerView childOverlay;
    public FrameLayout shadowView;

    public OverlayView(Context context, LayoutParams params) {
        super(context);
        setLayoutParams(params);
        // The rule is added to the same params object already set, so the centring still takes
        // effect.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        layoutParams = params;
        setTag("WALKME_VIEW");
    }
    public static void dismiss(OverlayView view){
        view.removeFromParent();
    }

    /**
     * Empty hook for subclasses.
     */
    public void onReady(){
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void show(GestureConfig animConfig) {
        animationConfig = animConfig;

            // The overlay itself always animates with a null config; only the child and the shadow
            // use animConfig.
            animateIn(this, null);

        if (childOverlay != null) {
            animateIn(childOverlay, animationConfig);

            // shadowView animates only when childOverlay is also set.
            if (shadowView != null) {
                animateIn(shadowView, animationConfig);
            }
        }
    }

    public void animateIn(View view, GestureConfig config) {
        try {
            ObjectAnimator animator = AnimatorFactory.createAnimator(view, config, true);

            // A null animator leaves the view shown without animation.
            if (animator != null) {
                animator.start();
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public final void animateOut(View view, GestureConfig config) {
        try {
            ObjectAnimator animator = AnimatorFactory.createAnimator(view, config, false);

            if (animator != null) {
                // Dismissal always detaches this overlay, even when the animated view is
                // childOverlay.
                animator.addListener(new OverlayDismissListener(this));
                animator.start();
            } else {
                removeFromParent();
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
            removeFromParent();
        }
    }

    public final void removeFromParent() {
        try {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(OverlayView.this);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public void hide(){

        if (childOverlay != null){
            animateOut(childOverlay, animationConfig);
        }
        // Both exit calls attach a dismiss listener for this overlay, so whichever animation ends
        // first removes everything; before show is called, animationConfig is null.
        animateOut(this, null);

    }
}
