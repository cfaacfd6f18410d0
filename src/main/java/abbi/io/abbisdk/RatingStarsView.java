package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class RatingStarsView extends LinearLayout implements RatingWidget, View.OnClickListener {
    /**
     * -1 means no rating yet; while it holds, updateStars leaves the stars untouched.
     */
    public int rating = -1;
    public int color;
    public RatingBar.OnRatingBarChangeListener changeListener;

    public RatingStarsView(Context context, ViewStyle style) {
        super(context);
        this.setOrientation(LinearLayout.HORIZONTAL);

        try {
            ColorSettings colors;
            if (style.getLayer() != null) {
                colors = style.getLayer();
                if (!TextUtils.isEmpty(colors.getOnColor())) {
                    this.color = Color.parseColor(colors.getOnColor());
                }
            }
        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }

    }

    public final void updateStars() {
        if (this.rating != -1) {
            for(int i = 0; i < this.getChildCount(); ++i) {
                StarShapeView textView = (StarShapeView)this.getChildAt(i);
                // Stars up to and including the rating are filled; e.g. a rating of 3 out of 5
                // fills the stars tagged 1 to 3.
                textView.setIsFilled((Integer)textView.getTag() <= this.rating);
            }

        }
    }

    public void buildStars(int max, int starWidth, int width) {
        int margins = ViewUtils.dpToPx(4);
        this.setGravity(Gravity.CENTER);
        // Each star gets an equal share of starWidth minus margins on both sides; e.g. 300px for 5
        // stars with 4dp margins at density 2 gives 60 - 16 = 44px.
        int size = starWidth / max;
        int firstChildWidth = size - 2 * margins;
        // If that exceeds width, width minus both margins is used instead.
        if (firstChildWidth > width) {
            firstChildWidth = width - 2 * margins;
        }

        for(int i = 1; i <= max; ++i) {
            StarShapeView starImage = new StarShapeView(this.getContext(), this.color);
            starImage.setContentDescription(Integer.toString(i));
            LayoutParams param = new LayoutParams(firstChildWidth, firstChildWidth);
            param.setMargins(margins, margins, margins, margins);
            starImage.setTag(i);
            starImage.setOnClickListener(this);
            this.addView(starImage, param);
        }

    }

    public void setListener(RatingBar.OnRatingBarChangeListener listener) {
        this.changeListener = listener;
    }

    public void setValue(int value) {
        this.rating = value;
        this.updateStars();
    }

    public int getValue() {
        return this.rating;
    }

    public void onClick(View v) {
        this.rating = (Integer)v.getTag();
        this.updateStars();
        if (this.changeListener != null) {
            // A null RatingBar is passed because this view is not one, and fromUser is true
            // because this only runs on a click.
            this.changeListener.onRatingChanged((RatingBar)null, (float)this.rating, true);
        }

    }
}
