/*
 * Holder that keeps its ObjectOverlayView typed, so the grid adapter binds StringItem cells
 * without casting.
 */
package abbi.io.abbisdk;

import androidx.recyclerview.widget.RecyclerView;

public class NativeCellViewHolder extends RecyclerView.ViewHolder {
  public ObjectOverlayView view;
  public NativeCellViewHolder(ObjectOverlayView itemView) {
    super(itemView);
    view = itemView;
  }

  public ObjectOverlayView getView() {
    return view;
  }
}
