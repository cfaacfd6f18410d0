/*
 * RecyclerView adapter that creates one view per ContentElement in items, handing the shared
 * promotion, layout params and cta listener to PromotionViewFactory.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Builds each promotion element view once through PromotionViewFactory. Binding does nothing
 * afterwards.
 */
public class PromotionAdapter2 extends RecyclerView.Adapter {

    public Context context;
    public List items;
    public WMPromotionObject promotion;
    public RelativeLayout.LayoutParams layoutParams;
    public CtaListener callback;

    /**
     * items is kept by reference, so getItemCount reflects its size at each call.
     */
    public PromotionAdapter2(Context context, List items, WMPromotionObject promotion, RelativeLayout.LayoutParams layoutParams, CtaListener callback) {
        this.context = context;
        this.promotion = promotion;
        this.layoutParams = layoutParams;
        this.callback = callback;
        this.items = items;
    }

    @Override
    public PromotionCellViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // i is the view type, which getItemViewType makes equal to the position, so items.get(i)
        // fetches the element for the position being created; every element must be a
        // ContentElement or the cast throws.
        View view = PromotionViewFactory.createView(context, promotion, (ContentElement)items.get(i), layoutParams, callback);
        return new PromotionCellViewHolder(view);
    }

    public void bindItem(PromotionCellViewHolder promotionViewHolder, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PromotionCellViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Each position gets its own view type so every item is created separately
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
