/*
 * Click handler for the preview entry: it dismisses the owning panel, then calls onPreview on the
 * panel's listener if one is set.
 */
package abbi.io.abbisdk;

import android.view.View;

public class PreviewClickListener implements View.OnClickListener {
    public final PowerModePanel owner;

    public PreviewClickListener(PowerModePanel powerModePanel) {
        this.owner = powerModePanel;
    }

    @Override
    public void onClick(View v) {
        this.owner.dismiss();
        if (PowerModePanel.getListener(this.owner) != null) {
            PowerModePanel.getListener(this.owner).onPreview();
        }
    }
}
