/*
 * Click handler for the panel's exit entry: it dismisses the owning panel, then calls
 * onExitPowerMode on the panel's listener if one is set.
 */
package abbi.io.abbisdk;

import android.view.View;

public class ExitPowerModeClickListener implements View.OnClickListener {
    public final PowerModePanel owner;

    public ExitPowerModeClickListener(PowerModePanel powerModePanel) {
        this.owner = powerModePanel;
    }

    @Override
    public void onClick(View v) {
        this.owner.dismiss();
        if (PowerModePanel.getListener(this.owner) != null) {
            PowerModePanel.getListener(this.owner).onExitPowerMode();
        }
    }
}
