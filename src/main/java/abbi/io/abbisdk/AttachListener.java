/*
 * Dismisses the owning panel, with notification, when it leaves the window while its hidden flag,
 * which show() sets, is still true.
 */
package abbi.io.abbisdk;

import android.view.View;

public class AttachListener implements View.OnAttachStateChangeListener {
  public final SlidingPanelView owner;

  public AttachListener(SlidingPanelView owner) {
    this.owner = owner;
  }

  @Override
  public void onViewAttachedToWindow(View v) {
  }

  @Override
  public void onViewDetachedFromWindow(View v) {
    if (SlidingPanelView.isHidden(owner)) {
      owner.dismiss();
    }
  }
}
