/*
 * Shows the main bubble on a success-color oval after the base reset, in state 1 when active and
 * state 8 otherwise. It can also show the edit badge as a bold yellow "!" on a rounded charcoal
 * background. Only selection is overridden, so the other callbacks hide their views as the base
 * does.
 */
package abbi.io.abbisdk;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

public class BadgeState extends BaseBubbleState {

    public final boolean active;
    public final boolean badgeVisible;


    public BadgeState(boolean active, boolean showBadge) {
        this.active = active;
        this.badgeVisible = showBadge;
    }

    @Override
    public void onSelectionEvent(BubbleLayout layout) {
        super.onSelectionEvent(layout);

        final StateBubbleView mainBubble = layout.getMainBubbleView();
        mainBubble.setVisibility(View.VISIBLE);
        ViewUtils.applyBackground(mainBubble, createBubbleDrawable(SdkConstants.successColor));

        TextView editwtBadge = layout.getEditWtBadge();

        // active comes from the isValid argument of BubbleState.badgeState, which passes its two
        // flags in the opposite order.
        if (active) {
            mainBubble.setMainBubbleState(1);
        } else {
            mainBubble.setMainBubbleState(8);
        }

        if (badgeVisible) {
            // show "!" badge
            editwtBadge.setVisibility(View.VISIBLE);

            editwtBadge.setTextColor(Color.parseColor(SdkConstants.yellowColor));
            editwtBadge.setTypeface(null, Typeface.BOLD);
            editwtBadge.setText("!");

            GradientDrawable shape = new GradientDrawable();
            // The 100 px corner radius gives the small badge a fully rounded background.
            shape.setCornerRadius(100);
            shape.setColor(Color.parseColor(SdkConstants.charcoalColor));

            editwtBadge.setBackground(shape);
        } else {
            // hide badge
            editwtBadge.setVisibility(View.GONE);
        }
    }

}
