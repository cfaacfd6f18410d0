/*
 * Click handler for the panel's app info entry: it dismisses the owning panel first, then calls
 * onAppInfo on the panel's listener when one is set.
 */
package abbi.io.abbisdk;

import android.view.View;

public class AppInfoClickListener implements View.OnClickListener {
    public final PowerModePanel owner;

    public AppInfoClickListener(PowerModePanel powerModePanel) {
        this.owner = powerModePanel;
    }

    @Override
    public void onClick(View v) {
        this.owner.dismiss();
        if (PowerModePanel.getListener(this.owner) != null) {
            PowerModePanel.getListener(this.owner).onAppInfo();
        }
    }
}
