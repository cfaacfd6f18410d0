/*
 * Integer rating control that reports changes through a RatingBar listener.
 */
package abbi.io.abbisdk;

import android.widget.RatingBar;

public interface RatingWidget {

    void setListener(RatingBar.OnRatingBarChangeListener l);
    int getValue();
    void setValue(int value);

}
