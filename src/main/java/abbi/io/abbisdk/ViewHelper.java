package abbi.io.abbisdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * View lookups of the campaign views.
 */
public abstract class ViewHelper {

    /**
     * The content container of the given promotion inside view (depth-first), or null.
     */
    public static View findPromotionView(View view, String promotionId) {
        if (view instanceof PromotionContainerView) {
            PromotionContainerView container = (PromotionContainerView) view;
            if (container.promotion != null && container.promotion.getPromotionId().equals(promotionId)) {
                return container;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findPromotionView(group.getChildAt(i), promotionId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A device whose smallest screen side is at least 600dp.
     */
    public static boolean isTablet(Activity activity) {
        return activity != null && activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
