/*
 * Keeps checked items as keys in owner.extras, each parsed from the item's name as a long. After
 * each tap it reports the checked count to the fragment's listener.
 */
package abbi.io.abbisdk;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

/**
 * Toggles an item's checked state in the fragment's extras map and updates its checkbox.
 */
public class PowerModeListItemClickListener implements AdapterView.OnItemClickListener {
    public final PowerModeListFragment owner;

    public PowerModeListItemClickListener(PowerModeListFragment owner) {
        this.owner = owner;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no item at this position the key stays 0.
        long key = 0L;
        if (this.owner.items != null && this.owner.items.get(position) != null) {
            // The item name must be a decimal number; for example "42" becomes key 42.
            key = Long.parseLong(((ScreenObject)this.owner.items.get(position)).getName());
        }

        boolean checked;
        // Example: a first tap on "42" puts 42 → true and checks the box; a second tap removes 42
        // and unchecks it.
        if (this.owner.extras.containsKey(key)) {
            Boolean val = (Boolean)this.owner.extras.get(key);
            if (val) {
                // Unchecking removes the entry, so the size of extras equals the checked count.
                this.owner.extras.remove(key);
            } else {
                // An entry stored as false is turned to true, so the item becomes checked.
                this.owner.extras.put(key, true);
            }

            checked = !val;
        } else {
            checked = true;
            this.owner.extras.put(key, true);
        }

        // The checkbox lives in the tapped row, so it is found from the row view.
        CheckBox checkBox = (CheckBox)view.findViewById(R.id.abbi_walk_power_mode_check_box_view);
        checkBox.setChecked(checked);
        if (PowerModeListFragment.getListener(this.owner) != null) {
            // The count passed is the number of checked items.
            PowerModeListFragment.getListener(this.owner).onSelectionChanged(this.owner.extras.size());
        }

    }
}
