/*
 * Builds a small status badge: a 12-pixel bar and a centred white text pill with rounded corners,
 * both drawn in the warning colour. setDimmed switches both to grey and back, and setText changes
 * only the label's text.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StatusLabelView extends RelativeLayout {

    public View separatorLine;
    public GradientDrawable pillBackground;
    public TextView label;

    public StatusLabelView(Context context) {
        super(context);
        RelativeLayout.LayoutParams separatorLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 12);
        separatorLine = new View(context);
        separatorLine.setBackgroundColor(Color.parseColor(SdkConstants.warningColor));
        separatorLine.setLayoutParams(separatorLp);

        // This drawable is kept as a field so setDimmed can recolour it in place without giving
        // the label a new background.
        pillBackground = new GradientDrawable();
        pillBackground.setCornerRadius(8f);
        pillBackground.setColor(Color.parseColor(SdkConstants.warningColor));

        RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelLayoutParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);

        label = new TextView(context);
        label.setLayoutParams(labelLayoutParams);

        ViewUtils.applyBackground(label, pillBackground);

        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(12f);
        // Horizontal padding is 25 pixels and vertical padding is zero, so the pill is only as
        // tall as the text.
        label.setPadding(25, 0, 25, 0);
        // The label takes neither clicks nor focus.
        label.setClickable(false);
        label.setFocusableInTouchMode(false);
        label.setFocusable(false);

        // The separator is added first, so the label is drawn over it where the two overlap.
        addView(separatorLine);
        addView(label);
    }


    public void setDimmed(boolean dimmed) {
        // Any call with false restores the warning colour, which is parsed from SdkConstants each
        // time.
        if (dimmed) {
            separatorLine.setBackgroundColor(Color.GRAY);
            pillBackground.setColor(Color.GRAY);
        } else {
            separatorLine.setBackgroundColor(Color.parseColor(SdkConstants.warningColor));
            pillBackground.setColor(Color.parseColor(SdkConstants.warningColor));
        }
    }


    public void setText(String text) {
        label.setText(text);
    }

}
