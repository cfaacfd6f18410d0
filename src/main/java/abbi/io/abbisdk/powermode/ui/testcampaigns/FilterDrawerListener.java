/*
 * Drawer callback that passes the panel's selected filters to its FilterChangeListener each time
 * the drawer closes, so changes are reported in one batch.
 */
package abbi.io.abbisdk.powermode.ui.testcampaigns;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class FilterDrawerListener implements DrawerLayout.DrawerListener {
    private final CampaignFilterDrawer filterPanel;

    public FilterDrawerListener(CampaignFilterDrawer filterPanel) {this.filterPanel = filterPanel;}

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // When no listener is set, the close event is ignored.
        if (filterPanel.getListener() != null)
            filterPanel.getListener().onFiltersChanged(filterPanel.getSelectedFilters());
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
