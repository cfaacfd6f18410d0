/*
 * Adapts the two-dimensional cell array of a FlowGraph to a RecyclerView. The item count comes
 * from the model, each position maps to one cell, and the cell's class selects the view type.
 * ElementState2 cells bind into a StepView and StringItem cells into an ObjectOverlayView. Both
 * views share the listener, and only StepView also receives the interactive flag.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CampaignGridAdapter extends RecyclerView.Adapter {

  public Context context;
  public FlowGraph model;
  public StepSelectListener listener;
  public boolean interactive;

  public CampaignGridAdapter(Context context, FlowGraph model, StepSelectListener listener, boolean interactive) {
      this.context = context;
      this.model = model;
      this.listener = listener;
      this.interactive = interactive;
  }

  @Override
  public int getItemCount() {
     return model != null ? model.cellCount() : 0;
  }

    @Override
    public int getItemViewType(int position) {
      int cols = model.getColumns();
      // The first index is position modulo cols and the second is position divided by cols; with 3
      // columns, position 7 reads cells[1][2].
      Placement obj = model.getCells() != null ? model.getCells() [position % cols][(position / cols)] : null;
      if(obj != null) {
          if (obj instanceof ElementState2)
              return 0;
          else if (obj instanceof StringItem)
              return 1;
      }

      // Empty cells and other Placement types fall back to the base type 0, so they receive a
      // StepView holder.
      return super.getItemViewType(position);
    }

    @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

      if(model != null) {

          int cols = model.getColumns();
          Placement obj = model.getCells() != null ? model.getCells() [position % cols][(position / cols)] : null;
          if(obj != null) {
              // A null or unmatched cell binds nothing, so a recycled view keeps whatever it
              // showed before.
              if (obj instanceof ElementState2 && holder instanceof ObjectCellViewHolder)
                  ((ObjectCellViewHolder) holder).getView().setObject((ElementState2) obj);
              else if (obj instanceof StringItem && holder instanceof NativeCellViewHolder)
                  ((NativeCellViewHolder) holder).getView().setCurrentObject((StringItem) obj);
          }
      }

  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch(viewType) {
      case 0: return new ObjectCellViewHolder(new StepView(context, listener, interactive));
      case 1: return new NativeCellViewHolder(new ObjectOverlayView(context, listener));
      default: return new ObjectCellViewHolder(new StepView(context, listener, interactive));
    }
  }

}
