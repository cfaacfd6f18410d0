/*
 * Receives the asynchronous element lookup result for one ItemEntry during a ScreenElementsLoader
 * pass. If the found holder is active, it marks the entry selected. It then adds the entry to the
 * current-screen list and counts down the loader's pending total. The callback that brings that
 * total to zero triggers the loader's final list build.
 */
package abbi.io.abbisdk;

import java.util.List;

public class ElementLoadCallback implements FindResultCallback {
    public final ItemEntry element;
    public final List pendingList;
    public final ScreenElementsLoader outer;
    public final List resultList;
    public final List otherList;

    public ElementLoadCallback(ScreenElementsLoader outer, ItemEntry element, List pendingList, List resultList, List otherList) {
        this.outer = outer;
        this.element = element;
        this.pendingList = pendingList;
        this.resultList = resultList;
        this.otherList = otherList;
    }

    public void onResult(PromotionViewHolder viewHolder) {
        // Both branches add the entry to the current-screen list whether or not a holder was
        // found; only the selection flag differs.
        if (viewHolder != null) {
            if (viewHolder.isActive()) {
                this.element.setSelected(true);
            }

            ScreenElementsLoader.decrementPending(this.outer);
            this.pendingList.add(this.element);
            if (ScreenElementsLoader.getPendingCount(this.outer) != 0) {
                return;
            }
        } else {
            ScreenElementsLoader.decrementPending(this.outer);
            this.pendingList.add(this.element);
            if (ScreenElementsLoader.getPendingCount(this.outer) != 0) {
                return;
            }
        }

        ScreenElementsLoader.processPending(this.outer, this.resultList, this.pendingList, this.otherList);
    }
}
