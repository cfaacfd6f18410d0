/*
 * Forwards a tap on the adapter's button row to the adapter's item click listener as a synthetic
 * click with null parent and view, position 0 and id 0.
 */
package abbi.io.abbisdk;

import android.view.View;

public class ButtonClickListener implements View.OnClickListener {

    public final FilterListAdapter adapter;

    public ButtonClickListener(FilterListAdapter filterListAdapter) {
        this.adapter = filterListAdapter;
    }

    @Override
    public void onClick(View view) {

        // The listener is read from the adapter on each tap, so one set after the row was built is
        // still used; with none set the tap is only logged.
        if (FilterListAdapter.getItemClickListener(this.adapter) != null)
        {
            FilterListAdapter.getItemClickListener(this.adapter).onItemClick(null, null, 0, 0L);
        }

        SdkLogger.debug("");
    }
}
