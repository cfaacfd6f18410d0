/*
 * Runnable that wraps the adapter's notifyDataSetChanged so the refresh can be posted to the main
 * thread.
 */
package abbi.io.abbisdk;

public class NotifyDataSetChangedTask implements Runnable {
    public final PromotionListAdapter adapter;
    public NotifyDataSetChangedTask(PromotionListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
