/*
 * Click handler for the close button; it hides the owning panel with notify set to true.
 */
package abbi.io.abbisdk;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
  public final SlidingPanelView owner;

  public CloseClickListener(SlidingPanelView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.hide(true);
  }
}
