/*
 * Forwards a tapped row to the fragment's listener, reading items and listener at click time.
 */
package abbi.io.abbisdk;

import android.view.View;
import android.widget.AdapterView;

public class ItemClickListener implements AdapterView.OnItemClickListener {

    public final ItemListFragment owner;

    public ItemClickListener(ItemListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ItemEntry entry;
        if (owner.items != null) {
            // The row position indexes items directly, so the adapter must keep items' order; rows
            // whose id is null or "-1" are not forwarded.
            entry = (ItemEntry) owner.items.get(i);

            if (owner.listener != null && entry.getId() != null) {
                if (!entry.getId().equals("-1")) {
                    owner.listener.onPromotionSelected((ItemEntry) owner.items.get(i));
                }
            }
        }
    }
}
