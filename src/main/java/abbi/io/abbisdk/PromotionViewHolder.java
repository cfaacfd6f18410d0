package abbi.io.abbisdk;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps an item view built entirely at creation; it keeps no state of its own.
 */
public class PromotionViewHolder extends RecyclerView.ViewHolder {
    public PromotionViewHolder(View itemView) {
        super(itemView);
    }
}
