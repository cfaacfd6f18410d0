/*
 * RecyclerView holder for a promotion cell; it only passes the given item view to the base holder.
 */
package abbi.io.abbisdk;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps an item view built entirely at creation; it keeps no state of its own.
 */
public class PromotionCellViewHolder extends RecyclerView.ViewHolder {
    public PromotionCellViewHolder(View itemView) {
        super(itemView);
    }
}
