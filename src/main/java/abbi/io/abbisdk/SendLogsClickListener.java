/*
 * Click handler for the "Send Logs" button. It calls onSendLogs on the adapter's listener when one
 * is set.
 */
package abbi.io.abbisdk;

import android.view.View;

public class SendLogsClickListener implements View.OnClickListener {
    public final SettingsAdapter adapter;

    public SendLogsClickListener(SettingsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (SettingsAdapter.getListener(adapter) != null) {
            SettingsAdapter.getListener(adapter).onSendLogs();
        }
    }
}
