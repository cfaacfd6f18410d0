/*
 * Callback that receives the selected filter names when filtering changes.
 */
package abbi.io.abbisdk.powermode.ui.testcampaigns;

import java.util.ArrayList;

public interface FilterChangeListener {
    void onFiltersChanged(ArrayList selectedFilterItems);
}
