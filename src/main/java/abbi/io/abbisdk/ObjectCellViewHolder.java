/*
 * Holder that keeps its StepView typed, so the grid adapter binds ElementState2 cells.
 */
package abbi.io.abbisdk;

import androidx.recyclerview.widget.RecyclerView;

public class ObjectCellViewHolder extends RecyclerView.ViewHolder {
  public StepView view;
  public ObjectCellViewHolder(StepView itemView) {
    super(itemView);
    view = itemView;
  }

  public StepView getView() {
    return view;
  }
}
