/*
 * Colours are read once from the style in the constructor, and configure then creates the boxes.
 * Every change of rating, whether from setValue or a tap, repaints all boxes through updateBoxes,
 * but only a tap reports to the listener. Each box's tag holds its number, which is how clicks and
 * repaints map a box back to a rating.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Row of numbered boxes from a minimum to a maximum (e.g. 0 to 10); the chosen number is shown
 * in the style's on-color, the others in its off-color. Rating -1 means nothing is chosen.
 */
public class NumericRatingView extends LinearLayout implements RatingWidget, View.OnClickListener {
    public int rating = -1;
    public int onColor = Color.DKGRAY;
    public int offColor = Color.LTGRAY;
    public RatingBar.OnRatingBarChangeListener changeListener;

    public NumericRatingView(Context context, ViewStyle style) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        try {
            // A missing style or layer keeps the dark-grey and light-grey defaults.
            ColorSettings colors = style != null ? style.getLayer() : null;
            if (colors != null) {
                if (!TextUtils.isEmpty(colors.getOnColor())) {
                    onColor = Color.parseColor(colors.getOnColor());
                }
                if (!TextUtils.isEmpty(colors.getOffColor())) {
                    offColor = Color.parseColor(colors.getOffColor());
                }
            }
        } catch (Exception ex) {
            // An unparsable colour is logged and leaves every colour not yet set at its default.
            SdkLogger.error(ex.getMessage());
        }
    }

    /**
     * One box per number from min to max, sharing width evenly and no taller than height.
     */
    public void configure(int min, int max, int width, int height) {
        // Earlier boxes are dropped, so configure can be called again with a new range.
        removeAllViews();
        if (max < min) {
            return;
        }
        int margin = ViewUtils.dpToPx(2);
        // Example: min 0, max 10, width 550 and a margin of 4 px give 550 / 11 - 8 = 42 px; with
        // height 40 the cap below makes it 32.
        int size = width / (max - min + 1) - 2 * margin;
        // Boxes are square, so the side is also limited by the height minus both margins.
        if (size > height - 2 * margin) {
            size = height - 2 * margin;
        }
        for (int i = min; i <= max; i++) {
            TextView box = new TextView(getContext());
            box.setText(Integer.toString(i));
            box.setGravity(Gravity.CENTER);
            box.setContentDescription(Integer.toString(i));
            // The tag is read back as an Integer in updateBoxes and onClick.
            box.setTag(i);
            box.setOnClickListener(this);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(box, params);
        }
        updateBoxes();
    }

    public final void updateBoxes() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView box = (TextView) getChildAt(i);
            // The tag is unboxed and compared with rating, so -1 matches no box in a range
            // starting at 0 or above.
            boolean selected = (Integer) box.getTag() == rating;
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(ViewUtils.dpToPx(4));
            // The selected box is filled and outlined in the on-colour with white text; the others
            // are hollow, with outline and text in the off-colour.
            background.setColor(selected ? onColor : Color.TRANSPARENT);
            background.setStroke(ViewUtils.dpToPx(1), selected ? onColor : offColor);
            box.setBackground(background);
            box.setTextColor(selected ? Color.WHITE : offColor);
        }
    }

    @Override
    public void setListener(RatingBar.OnRatingBarChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public int getValue() {
        return rating;
    }

    @Override
    public void setValue(int value) {
        // Sets the value without calling the listener.
        this.rating = value;
        updateBoxes();
    }

    @Override
    public void onClick(View v) {
        this.rating = (Integer) v.getTag();
        updateBoxes();
        if (this.changeListener != null) {
            // no real rating bar exists, so the listener gets null
            this.changeListener.onRatingChanged(null, (float) this.rating, true);
        }
    }
}
