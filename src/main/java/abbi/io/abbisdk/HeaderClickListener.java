/*
 * Click handler for the settings header row. It forwards to the adapter's SettingsActionListener
 * onHeaderClick when one is set and logs any exception.
 */
package abbi.io.abbisdk;

import android.view.View;

public class HeaderClickListener implements View.OnClickListener {
    public final SettingsAdapter adapter;

    public HeaderClickListener(SettingsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        try {
            if (SettingsAdapter.getListener(adapter) != null) {
                SettingsAdapter.getListener(adapter).onHeaderClick();
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
