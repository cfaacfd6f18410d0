/*
 * Two row kinds share one list. A header is a plain TextView styled on the spot; an element row is
 * a reused or newly built button row whose title and eye icon are refilled from the item. The
 * view-type methods keep ListView from handing a header view to an element row, or the reverse.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the captured-elements list: section headers (rows named "-1") and elements, each with
 * an eye icon that is open when the element is on the current screen and a "Show" button.
 */
public class PowerModeListAdapter extends PromotionListAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ELEMENT = 1;

    public PowerModeListAdapter(Context context, List items) {
        super(context, items);
    }

    public static boolean isHeader(Object item) {
        // A header row is a ScreenObject whose name is the text "-1".
        return item instanceof ScreenObject && "-1".equals(((ScreenObject) item).getName());
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 0 and elements type 1, matching the count of 2 above, so recycled views
        // arrive as the right kind.
        return isHeader(items.get(position)) ? TYPE_HEADER : TYPE_ELEMENT;
    }

    /**
     * Element ids are not numbers, so rows are identified by position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled headers cannot be clicked or selected.
        return !isHeader(items.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScreenObject item = (ScreenObject) items.get(position);
        if (isHeader(item)) {
            // Any recycled TextView is restyled in full, since its padding, size and colours may
            // be left over from an earlier row.
            TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            int padding = ViewUtils.dpToPx(10);
            header.setPadding(padding, padding, padding, padding);
            header.setTextSize(14);
            header.setTextColor(Color.parseColor(SdkConstants.hintColor));
            header.setBackgroundColor(Color.parseColor(SdkConstants.dividerColor));
            header.setText(item.getLabel());
            return header;
        }

        View rowView = convertView;
        if (rowView == null) {
            rowView = createButtonRow();
        } else {
            // On reuse, the inherited view fields are pointed at this row's children before they
            // are filled.
            titleView = (TextView) rowView.findViewById(R.id.abbi_walk_power_mode_promotion_title_row_list);
            imageView = (ImageView) rowView.findViewById(R.id.abbi_walk_power_mode_image_view);
            showButton = (Button) rowView.findViewById(R.id.abbi_walk_power_mode_show_button_view);
        }
        if (titleView != null) {
            titleView.setText(item.getLabel());
        }
        if (imageView != null) {
            // The icon's state comes from the item's selected flag.
            loadImage(imageView, item.isSelected());
        }
        return rowView;
    }
}
