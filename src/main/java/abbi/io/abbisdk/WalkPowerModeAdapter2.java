/*
 * Fills the rows of a list of captured screens. Each row shows the screen's label, an image loaded
 * according to its selected state, and a button that reads "recapture" when recapture is on and is
 * hidden otherwise. titleView, imageView and showButton are shared fields, so each call has to
 * point them at the row it is filling before using them.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class WalkPowerModeAdapter2 extends PromotionListAdapter {

    public boolean recaptureEnabled;

    public WalkPowerModeAdapter2(Context context, List<ScreenObject> items, boolean reCapture) {
        super(context, items);
        this.recaptureEnabled = reCapture;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                // For a new row these fields are not looked up here, so they hold whatever
                // createButtonRow or the previous call left in them.
                convertView = createButtonRow();
            } else {
                titleView = convertView.findViewById(R.id.abbi_walk_power_mode_promotion_title_row_list);
                imageView = convertView.findViewById(R.id.abbi_walk_power_mode_image_view);
                showButton = convertView.findViewById(R.id.abbi_walk_power_mode_show_button_view);
            }

            // Items must be ScreenObject instances. A failure here or later is logged, and the row
            // is returned as far as it was filled.
            ScreenObject object = (ScreenObject) items.get(position);

            final Boolean isScreenSelected = object.isSelected();
            loadImage(imageView, isScreenSelected);

            if (titleView != null)
                titleView.setText(object.getLabel());
            if (showButton != null) {
                // INVISIBLE rather than GONE, so the hidden button still takes up its space in the
                // row.
                if (recaptureEnabled)
                    showButton.setText("recapture");
                else
                    showButton.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return convertView;
    }
}
