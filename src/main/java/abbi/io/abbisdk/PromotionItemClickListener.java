/*
 * Toggles the clicked promotion's selection in the fragment's selectedIds, then acts on the power
 * mode state. State 1 sends just that promotion id to the host listener, and state 2 updates the
 * row's checkbox. If a selection listener is set, it receives the map's size.
 */
package abbi.io.abbisdk;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

public class PromotionItemClickListener implements AdapterView.OnItemClickListener {

    public final PowerModeFragment fragment;

    public PromotionItemClickListener(PowerModeFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (PowerModeFragment.getCampaigns(fragment) == null) return;

        // position is used as an index into the fragment's campaigns list.
        String promotionId = PowerModeFragment.getCampaigns(fragment).get(position).getPromotionId();

        boolean isChecked = false;

        // A true entry is removed rather than set to false, a false entry becomes true, and an
        // absent one is added as true. Within this listener the map size therefore equals the
        // count of selected ids. Example: two clicks on one row add the id, then remove it.
        if (PowerModeFragment.getSelectedIds(fragment).containsKey(promotionId)) {
            isChecked = PowerModeFragment.getSelectedIds(fragment).get(promotionId);

            if (isChecked) {
                PowerModeFragment.getSelectedIds(fragment).remove(promotionId);
            } else {
                PowerModeFragment.getSelectedIds(fragment).put(promotionId, true);
            }

            isChecked = !isChecked;
        } else {
            PowerModeFragment.getSelectedIds(fragment).put(promotionId, true);
            isChecked = true;
        }

        if (PowerModeFragment.getPowerModeState(fragment) == 1) {
            String[] ids = new String[1];
            ids[0] = PowerModeFragment.getCampaigns(fragment).get(position).getPromotionId();
            // Sent even when the click deselected the promotion.
            PowerModeFragment.getListener(fragment).onPromotionIdsChanged(ids);
        } else if (PowerModeFragment.getPowerModeState(fragment) == 2) {
            CheckBox checkBox = view.findViewById(R.id.abbi_walk_power_mode_check_box_view);
            checkBox.setChecked(isChecked);
        }
        if (PowerModeFragment.getSelectionListener(fragment) != null) {
            PowerModeFragment.getSelectionListener(fragment).onSelectionChanged(PowerModeFragment.getSelectedIds(fragment).size());
        }
    }
}
