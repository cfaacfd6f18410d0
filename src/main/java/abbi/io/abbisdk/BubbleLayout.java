/*
 * Builds a horizontal row of bubble views, pinned to the top centre of a RelativeLayout parent
 * just below the status bar. The constructor stores the listener and runs setMainLayout, which
 * creates five children, adds them in a fixed order and hides them all. Callers reach the children
 * through the getters and choose which ones to show. Only the capture buttons receive the
 * BubbleActionListener.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

public class BubbleLayout extends LinearLayout {
    public BubbleActionListener buttonListener;
    public StateBubbleView mainBubbleView;
    public PreciseCaptureView captureButtons;
    public BubbleView navigateBubbleView;
    public StatusBubbleView secondaryBubbleView;
    public TextView editWtBadge;

    /**
     * The listener must be set before setMainLayout, which passes it to the capture buttons.
     */
    public BubbleLayout(Context context, BubbleActionListener listener) {
        super(context);
        buttonListener = listener;
        setMainLayout(context);
    }

    public TextView getEditWtBadge() {
        return editWtBadge;
    }

    private void setMainLayout(@NonNull Context context) {
        int buttonWidth = 45;
        int layoutSpacing = 10;
        int mainButtonWidth = 80;
        mainBubbleView = new StateBubbleView(context, mainButtonWidth, buttonWidth, layoutSpacing);
        mainBubbleView.setId(R.id.abbi_walk_me_bubble_view);
        captureButtons = new PreciseCaptureView(context, buttonListener, buttonWidth, layoutSpacing);
        secondaryBubbleView = new StatusBubbleView(context, buttonWidth, layoutSpacing);
        secondaryBubbleView.setId(R.id.abbi_walk_me_secondary_bubble_view);
        editWtBadge = createEditBadge(context);
        navigateBubbleView = new BubbleView(context, buttonWidth, layoutSpacing);
        // Clipping is off so that children drawing past their bounds, such as the overlapping
        // elevated badge, are not cut.
        this.setClipToPadding(false);
        this.setClipChildren(false);
        this.setGravity(Gravity.CENTER_VERTICAL);
        // Forcing left-to-right keeps the child order below on right-to-left locales; if it
        // throws, the error is logged and the layout is still built.
        try {
            this.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        } catch (Throwable t) {
            SdkLogger.error(t.getMessage());
        }

        this.setClipToOutline(false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, so these rules centre the row horizontally and pin it to the
        // parent's top.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        params.topMargin = ViewUtils.getStatusBarHeight(context);
        this.setLayoutParams(params);

        // The add order is the on-screen order from left to right.
        this.addView(secondaryBubbleView);
        this.addView(captureButtons);
        this.addView(mainBubbleView);
        this.addView(editWtBadge);
        this.addView(navigateBubbleView);


        // Each child starts GONE and takes no space until a caller shows it.
        mainBubbleView.setVisibility(View.GONE);
        secondaryBubbleView.setVisibility(View.GONE);
        captureButtons.setVisibility(View.GONE);
        editWtBadge.setVisibility(View.GONE);
        navigateBubbleView.setVisibility(GONE);
    }

    public final TextView createEditBadge(Context context) {
        TextView textView = new TextView(context);
        int dimens = ViewUtils.dpToPx(25);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimens, dimens);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.abbi_walk_me_bubble_view);
        // With the 25 dp width, the -20 dp left margin leaves only 5 dp past the preceding child's
        // edge, so the badge overlaps the main bubble, 4 dp down.
        params.setMargins(-ViewUtils.dpToPx(20), ViewUtils.dpToPx(4), 0, 0);
        textView.setText("!");
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        textView.setTextColor(Color.parseColor(SdkConstants.accentColor));
        textView.setTypeface(null, Typeface.BOLD);
        GradientDrawable gd = new GradientDrawable();
        // The radius is clamped to half the side, so the white background draws as a circle.
        gd.setCornerRadius(100);
        gd.setColor(Color.WHITE);
        textView.setBackground(gd);
        // Elevation draws the badge above the bubble it overlaps.
        ViewCompat.setElevation(textView, 20);
        textView.setLayoutParams(params);
        return textView;
    }

    public StateBubbleView getMainBubbleView() {
        return mainBubbleView;
    }

    public PreciseCaptureView getPreciseCaptureButtonsLayout() {
        return captureButtons;
    }

    public BubbleView getNavigateBubbleView() {
        return navigateBubbleView;
    }

    public StatusBubbleView getSecondaryBubbleView() {
        return secondaryBubbleView;
    }
}
