/*
 * Click handler for the simulate entry: it dismisses the owning panel, then calls onSimulate on
 * the panel's listener if one is set.
 */
package abbi.io.abbisdk;

import android.view.View;

public class SimulateClickListener implements View.OnClickListener {
    public final PowerModePanel owner;

    public SimulateClickListener(PowerModePanel powerModePanel) {
        this.owner = powerModePanel;
    }

    @Override
    public void onClick(View v) {
        this.owner.dismiss();
        if (PowerModePanel.getListener(this.owner) != null) {
            PowerModePanel.getListener(this.owner).onSimulate();
        }
    }
}
