/*
 * Row of tappable rating icons that implements RatingWidget. Each icon's tag is its rating step. A
 * tap stores that tag, tells the RatingBar listener, and redraws the row so only the tapped icon
 * uses the filled image. Style 2 shows face icons numbered 2 and 4, and its stored value is double
 * the value used by getValue and setValue. Other styles show five stars numbered 1 to 5.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import java.util.Locale;

public class StarRatingView extends LinearLayout implements View.OnClickListener, RatingWidget {

    public final int style;
    /**
     * Tag of the selected icon, or -1 when none is chosen; for style 2 this is the doubled value.
     */
    public int value = -1;
    public RatingBar.OnRatingBarChangeListener ratingListener;

    public StarRatingView(Context context, int style) {
        super(context);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        this.style = style;
        int margin = ViewUtils.dpToPx(5);

        int maxStar = 5;
        int rate = 1;

        // style 2 is the face rating
        if (style == 2) {
            setGravity(Gravity.CENTER_HORIZONTAL); //add center to parent
            maxStar = 4;
            rate = 2;
        } else {
            setPadding(margin, 0, margin, 0);
        }

        // Icon numbers run from rate to maxStar in steps of rate, so 1 to 5 normally and 2 and 4
        // for style 2; each number picks its matching image file.
        for (int i = rate; i <= maxStar; i += rate) {

            SquareImageView star = new SquareImageView(context);
            // Accessibility label is the position in the row: the style 2 icon numbered 4 is
            // described as 2.
            int starNumber = i / rate;

            star.setContentDescription(Integer.toString(starNumber));

            String path = String.format(Locale.US, IconPaths.ratePathFormat, i);
            AssetImageCache.getInstance().loadImage(path, new StarBitmapTarget(this, star));

            // Set margins between stars
            LinearLayout.LayoutParams rateBarParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            rateBarParam.weight = 1.0f;
            rateBarParam.setMargins(margin, 5, margin, 5);

            // Style 2 replaces the equal-weight layout with fixed 72 dp squares and 16 dp side
            // margins.
            if (this.style == 2) {
                int oneStarSize = ViewUtils.dpToPx(72);
                rateBarParam = new LinearLayout.LayoutParams(oneStarSize, oneStarSize);
                int marginSide = ViewUtils.dpToPx(16);
                rateBarParam.setMargins(marginSide, 0, marginSide, 0);
            }

            star.setTag(i);
            star.setOnClickListener(this);

            this.addView(star, rateBarParam);

            String pathNosel = String.format(Locale.US, IconPaths.rateFillPathFormat, i);
            // Requests the filled image with a null target, so nothing is shown yet;
            // setSelectedImage asks for the same path later.
            AssetImageCache.getInstance().loadImage(pathNosel, null);

        }
    }

    /**
     * Selection is exclusive, not cumulative: only the icon whose tag equals val gets the filled
     * image and all others get the plain one, so an unmatched val such as -1 clears every icon.
     */
    private void setSelectedImage(int val) {
        for (int i = 0; i < this.getChildCount(); i++) {
            ImageView ivStar = (ImageView)this.getChildAt(i);

            int iRate = ((int) ivStar.getTag());
            String imagePath ;
            if (iRate == val) {
                imagePath = IconPaths.rateFillPathFormat;
            } else {
                imagePath = IconPaths.ratePathFormat;
            }

            String path = String.format(Locale.US, imagePath, iRate);
            AssetImageCache.getInstance().loadImage(path, new SelectedStarBitmapTarget(this, ivStar));
        }
    }


    @Override
    public int getValue() {
        // Example: tapping the face icon tagged 4 stores 4 and returns 2, while the -1
        // no-selection marker is returned unchanged.
        if (style == 2 && value != -1) {
            return value / 2; //convert to real value
        }

        return value;
    }

    @Override
    public void onClick(View view) {
        try {
            // view is an icon whose Integer tag was set in the constructor; the listener receives
            // this raw tag, doubled for style 2, together with a null RatingBar.
            value = (int) view.getTag();
            if (ratingListener != null)
                ratingListener.onRatingChanged(null, value, false);
            setSelectedImage(value);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    @Override
    public void setListener(RatingBar.OnRatingBarChangeListener ratingListener) {
        this.ratingListener = ratingListener;
    }

    @Override
    public void setValue(int value) {
        this.value = value;
        if (style == 2) {
            this.value = value * 2; //face rating values are stored doubled
        }
        setSelectedImage(this.value);
    }

}
