/*
 * Finishes a slide-out: when the animation ends, it detaches the panel from its parent and, if
 * notifyListener is set, calls the panel's DismissListener.
 */
package abbi.io.abbisdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

public class DismissAnimationListener extends AnimatorListenerAdapter {
  public final SlidingPanelView owner;
  public final boolean notifyListener;

  public DismissAnimationListener(SlidingPanelView owner, boolean notifyListener) {
    this.owner = owner;
    this.notifyListener = notifyListener;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    // Only an animation end that still finds a parent removes the panel and notifies, so
    // overlapping hide calls produce a single onDismissed.
    if (owner.getParent() != null) {
      ((ViewGroup) owner.getParent()).removeView(owner);

      if (notifyListener && SlidingPanelView.getListener(owner) != null) {
        SlidingPanelView.getListener(owner).onDismissed();
      }
    }
  }
}
