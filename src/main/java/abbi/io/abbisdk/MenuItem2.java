/*
 * Holds one menu entry, made of a label, an image URL and a click listener, which
 * SlidingPanelView.createMenu turns into one equal-width item.
 */
package abbi.io.abbisdk;

import android.view.View;

public class MenuItem2 {
  public String text;
  public String imageUrl;

  public String getImageUrl() {
    return imageUrl;
  }

  public View.OnClickListener getClickListener() {
    return clickListener;
  }

  public View.OnClickListener clickListener;

  public String getText() {
    return text;
  }

  public MenuItem2(String text, String imageUrl, View.OnClickListener clickListener) {
    this.text = text;
    this.imageUrl = imageUrl;
    this.clickListener = clickListener;
  }
}
