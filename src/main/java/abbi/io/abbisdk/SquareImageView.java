package abbi.io.abbisdk;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

// image view that is always measured as a square
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context c) {
        super(c);
    }

    @Override
    public void onMeasure(final int w, final int h) {
        // The width spec is passed for both dimensions, so the height always equals the width.
        super.onMeasure(w, w);
    }

}
