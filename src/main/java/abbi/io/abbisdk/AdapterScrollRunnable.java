/*
 * Runnable posted to the main thread that brings the adapter item at a fixed position into view:
 * list and grid views scroll smoothly, and other adapter views change their selection instead.
 */
package abbi.io.abbisdk;

import android.widget.AbsListView;
import android.widget.AdapterView;

public class AdapterScrollRunnable implements Runnable {

    public final AdapterView adapterView;
    public final int position;

    public AdapterScrollRunnable(AdapterView adapterView, int viewPositionInList) {
        this.adapterView = adapterView;
        this.position = viewPositionInList;
    }

    @Override
    public void run() {
        if (adapterView instanceof AbsListView) {
            ((AbsListView) adapterView).smoothScrollToPosition(
                    position);
        } else {
            adapterView.setSelection(position);
        }
    }
}
