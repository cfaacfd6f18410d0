/*
 * Handles taps on the filter drawer's rows and edits the panel's selectedFilters list according to
 * the tapped position. Position 0 clears every selection. A row with a checkbox toggles its name
 * in or out of the list and updates that checkbox to match. Both paths ask the adapter to refresh
 * the button colour, and the new selection reaches the FilterChangeListener only when the drawer
 * closes.
 */
package abbi.io.abbisdk.powermode.ui.testcampaigns;

import abbi.io.abbisdk.R;
import abbi.io.abbisdk.SdkLogger;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

public class FilterItemClickListener implements AdapterView.OnItemClickListener {

    private final CampaignFilterDrawer filterPanel;

    public FilterItemClickListener(CampaignFilterDrawer filterPanel) {
        this.filterPanel = filterPanel;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        try {
            if (position == 0) {
                filterPanel.getSelectedFilters().clear();
                // getChildCount covers only the row views currently attached to the ListView, so
                // only those checkboxes are reset here.
                int count = filterPanel.getListView().getChildCount();
                for (int i = 0; i < count; i++) {
                    if (filterPanel.getListView().getChildAt(i).findViewById(R.id.abbi_walk_power_mode_check_box_view) != null)
                        ((CheckBox) filterPanel.getListView().getChildAt(i).findViewById(R.id.abbi_walk_power_mode_check_box_view)).setChecked(false);
                }
                filterPanel.getAdapter().refreshButtonColor();
                return;
            }

            // Rows whose view has no checkbox are ignored.
            if (v.findViewById(R.id.abbi_walk_power_mode_check_box_view) != null) {
                String filter = (String) ((Pair) filterPanel.getItems().get(position)).second;
                int trimIndex = ((String) ((Pair) filterPanel.getItems().get(position)).second).indexOf("(");
                // Strips the count and the space before it: "Walk-Thru (3)" has "(" at index 10,
                // so substring(0, 9) gives "Walk-Thru". Text without "(" makes the end index -2
                // and throws, and the catch below logs it.
                filter = filter.substring(0, trimIndex - 1);
                boolean flag = false;
                if (filterPanel.getSelectedFilters().contains(filter)) {
                    filterPanel.getSelectedFilters().remove(filter);
                    flag = false;
                } else {
                    filterPanel.getSelectedFilters().add(filter);
                    flag = true;
                }
                ((CheckBox) v.findViewById(R.id.abbi_walk_power_mode_check_box_view)).setChecked(flag);
                filterPanel.getAdapter().refreshButtonColor();
            }
        } catch (Exception ex) {
            SdkLogger.error("failed to handle with itemClicked " + ex.getMessage());
        }
    }
}
