/*
 * Image view that shows a TooltipOverlayDrawable and keeps a margin value, exposed through
 * getLayoutMargins. The margin is set during construction to whatever ViewUtils.dpToPx(8) returns,
 * and the same call also installs the drawable.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.ui.tooltip.TooltipOverlayDrawable;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class TooltipIconView extends AppCompatImageView {

    public int layoutMargin;

    public TooltipIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupOverlay(context);
    }

    public final void setupOverlay(Context context) {
        setImageDrawable(new TooltipOverlayDrawable(context));
        layoutMargin = ViewUtils.dpToPx(8);
    }

    public int getLayoutMargins() {
        return layoutMargin;
    }
}
