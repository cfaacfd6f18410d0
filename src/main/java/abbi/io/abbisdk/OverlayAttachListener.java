/*
 * Ties the dim layer's lifetime to the overlay: when the overlay layout leaves its window, the
 * owner's dim layout is removed from its parent if it is still attached. Attaching does nothing.
 */
package abbi.io.abbisdk;

import android.view.View;
import android.view.ViewGroup;

public class OverlayAttachListener implements View.OnAttachStateChangeListener {

        public final WalkMeOverlay2 owner;

        public OverlayAttachListener(WalkMeOverlay2 owner) {
            this.owner = owner;
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Remove dim layer
            if (WalkMeOverlay2.getDimLayout(owner) != null && WalkMeOverlay2.getDimLayout(owner).getParent() != null) {
                ((ViewGroup) WalkMeOverlay2.getDimLayout(owner).getParent()).removeView(WalkMeOverlay2.getDimLayout(owner));
            }
        }
}
