/*
 * List adapter that binds each ScreenObject to a row showing its label, its goal type, a coloured
 * status dot and a check box. The dot reflects the object's own selected flag. The check box state
 * comes from the extras map, keyed by the object's name parsed as a long. Row child views are held
 * in fields inherited from PromotionListAdapter and re-pointed at the current row before binding.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class WalkPowerModeAdapter extends PromotionListAdapter {

    /**
     * mExtra maps Long ids to Boolean check states and is stored in the inherited extras field.
     */
    public WalkPowerModeAdapter(Context context, List items,
                                HashMap mExtra) {
        super(context, items);
        this.extras = mExtra;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = createRowView();
        } else {
            // For a recycled row, its views are looked up by id so the shared fields point at this
            // row rather than the last one bound.
            this.titleView = (TextView) rowView.findViewById(R.id.abbi_walk_power_mode_promotion_title_row_list);
            this.typeView = (TextView) rowView.findViewById(R.id.abbi_walk_power_mode_promotion_type_row_list);
            this.imageView = (ImageView) rowView.findViewById(R.id.abbi_walk_power_mode_image_view);
            this.checkBox = (CheckBox) rowView.findViewById(R.id.abbi_walk_power_mode_check_box_view);
        }
        ScreenObject screenObject = (ScreenObject) this.items.get(position);
        TextView textView2 = this.titleView;
        if (textView2 != null) {
            textView2.setText(screenObject.getLabel());
        }
        textView2 = this.typeView;
        if (textView2 != null) {
            textView2.setText(screenObject.getGoalType());
        }
        if (this.imageView != null) {
            // Uses one colour for selected objects and another for unselected ones.
            this.imageView.setImageDrawable(createDot(screenObject.isSelected() ? "#FF00EB97" : "#FFFF6060"));
        }
        if (this.extras != null && this.checkBox != null) {
            // getName must be a decimal long, because Long.parseLong throws otherwise and nothing
            // here catches it. The key is boxed as a Long, so the map must use Long keys, not
            // Integer.
            Long valueOf = Long.parseLong(screenObject.getName());
            // Example: the name "42" with extras {42L: true} checks the box, while a missing key,
            // a null value or false unchecks it, which also resets a recycled row.
            if (this.extras.containsKey(valueOf) && this.extras.get(valueOf) != null) {
                boolean isSelect = (Boolean) this.extras.get(valueOf);
                if (isSelect) {
                    this.checkBox.setChecked(true);
                } else {
                    this.checkBox.setChecked(false);
                }
            } else {
                this.checkBox.setChecked(false);
            }
        }
        return rowView;

    }
}
