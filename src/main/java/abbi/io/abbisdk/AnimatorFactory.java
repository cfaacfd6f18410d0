package abbi.io.abbisdk;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;

/**
 * Builds the enter and exit animators of the overlay views from their GestureConfig.
 */
public abstract class AnimatorFactory {
    public static final long DEFAULT_DURATION = 300;

    public static boolean isNone(GestureConfig config) {
        return config != null && "none".equalsIgnoreCase(config.getType());
    }

    /**
     * A null config gives a plain fade; a "none" config gives no animator, so the caller shows or
     * removes the view at once. An unknown type fades.
     */
    public static ObjectAnimator createAnimator(View view, GestureConfig config, boolean in) {
        if (view == null || isNone(config)) {
            return null;
        }
        String type = config != null ? config.getType() : "fade";
        long duration = config != null && config.getDuration() >= 0 ? config.getDuration() : DEFAULT_DURATION;

        PropertyValuesHolder holder;
        if ("slide".equalsIgnoreCase(type)) {
            String direction = config.getDirection() != null ? config.getDirection() : "bottom";
            boolean horizontal = direction.equalsIgnoreCase("left") || direction.equalsIgnoreCase("right");
            Point screen = ViewUtils.getScreenSize();
            int size = horizontal ? screen.x : screen.y;
            // The view starts (or ends) one screen away on the side it comes from.
            float offset = direction.equalsIgnoreCase("left") || direction.equalsIgnoreCase("top") ? -size : size;
            holder = PropertyValuesHolder.ofFloat(horizontal ? View.TRANSLATION_X : View.TRANSLATION_Y,
                    in ? offset : 0f, in ? 0f : offset);
        } else if ("scale".equalsIgnoreCase(type) || "zoom".equalsIgnoreCase(type)) {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, in ? 0f : 1f, in ? 1f : 0f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, in ? 0f : 1f, in ? 1f : 0f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
            animator.setDuration(duration);
            return animator;
        } else {
            holder = PropertyValuesHolder.ofFloat(View.ALPHA, in ? 0f : 1f, in ? 1f : 0f);
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, holder);
        animator.setDuration(duration);
        return animator;
    }
}
