/*
 * Runs on the UI thread to bring a list position into view. AbsListView subclasses scroll
 * smoothly, while other adapter views jump using setSelection. Afterwards the finder's
 * scrollRequested flag is cleared so a later lookup may request another scroll.
 */
package abbi.io.abbisdk;

import android.widget.AbsListView;
import android.widget.AdapterView;

public class ScrollToPosition implements Runnable {
    public final ElementFinder owner;
    public final AdapterView view;
    public final int position;
    public ScrollToPosition(ElementFinder owner, AdapterView view, int position) {
        this.owner = owner;
        this.view = view;
        this.position = position;
    }

    @Override
    public void run() {
        if (view instanceof AbsListView) {
            ((AbsListView) view).smoothScrollToPosition(position);
        } else {
            view.setSelection(position);
        }

        ElementFinder.setScrollRequested(owner, false);
    }
}
