/*
 * Click handler for the "Sync" button. It calls onSync on the adapter's listener when one is set.
 */
package abbi.io.abbisdk;

import android.view.View;

public class SyncClickListener implements View.OnClickListener {
    public final SettingsAdapter adapter;

    public SyncClickListener(SettingsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (SettingsAdapter.getListener(adapter) != null) {
            SettingsAdapter.getListener(adapter).onSync();
        }
    }
}
