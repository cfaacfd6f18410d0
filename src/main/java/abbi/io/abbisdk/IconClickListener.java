/*
 * Click handler on the panel's logo; it hides the panel with notify set to true.
 */
package abbi.io.abbisdk;

import android.view.View;

public class IconClickListener implements View.OnClickListener {
  public final SlidingPanelView owner;

  public IconClickListener(SlidingPanelView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.hide(true);
  }
}
