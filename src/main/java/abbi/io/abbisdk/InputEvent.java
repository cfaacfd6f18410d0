/*
 * A full-screen, clickable scrim with a centered white card built in the constructor: a bold title
 * and a smaller detail line. setStep stores a StepSnapshot, and refresh writes its name, position,
 * edited count and events text into the card and makes the panel visible. clear and dismiss hide
 * it. Every change of visibility that goes through refresh or dismiss is reported to the
 * InputEventListener.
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

/**
 * The overlay's step-details panel: over a dimmed screen it shows the campaign of the bubble's
 * current state, which step plays and how many steps were edited. The bubble states bind a
 * snapshot with setStep and show it with refresh; a tap anywhere closes it.
 */
public class InputEvent extends RelativeLayout implements View.OnClickListener {
    /**
     * May be null; each notification checks for it first.
     */
    public final InputEventListener listener;
    public StepSnapshot step;
    public TextView titleView;
    public TextView detailView;

    public InputEvent(Context context, InputEventListener listener) {
        super(context);
        this.listener = listener;
        // Tags the panel as an SDK view.
        setTag("WALKME_VIEW");
        setBackgroundColor(SdkConstants.scrimColor);
        // Being clickable keeps taps from reaching the app beneath. The card is not clickable, so
        // a tap on the card also bubbles up here and closes the panel.
        setClickable(true);
        setOnClickListener(this);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        // The padding is given in dp and converted to pixels with ViewUtils.dpToPx, as are the
        // corner radius, the gap and the width below.
        int padding = ViewUtils.dpToPx(16);
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(ViewUtils.dpToPx(8));
        card.setBackground(background);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextColor(Color.parseColor(SdkConstants.textColor));
        card.addView(titleView);

        detailView = new TextView(context);
        detailView.setTextSize(14);
        detailView.setTextColor(Color.parseColor(SdkConstants.hintColor));
        detailView.setPadding(0, ViewUtils.dpToPx(8), 0, 0);
        card.addView(detailView);

        // The card is a fixed 280 dp wide and as tall as its text.
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(280), LayoutParams.WRAP_CONTENT);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(card, cardParams);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setStep(StepSnapshot step) {
        this.step = step;
    }

    /**
     * Shows the bound snapshot; without one the panel is cleared instead.
     */
    public void refresh() {
        // Without a bound snapshot the panel is hidden instead of showing stale text.
        if (step == null) {
            clear();
            return;
        }
        titleView.setText(step.getName());
        StringBuilder details = new StringBuilder();
        // The position is zero-based, so position 0 of 3 reads "Step 1 of 3".
        details.append("Step ").append(step.getPosition() + 1).append(" of ").append(step.getCount());
        // The edited-steps line is left out when the index is 0.
        if (step.getIndex() > 0) {
            details.append("\nEdited steps: ").append(step.getIndex());
        }
        if (step.getPromotionEventsText() != null && step.getPromotionEventsText().length() > 0) {
            details.append("\n").append(step.getPromotionEventsText());
        }
        detailView.setText(details.toString());
        // The listener is told only on a change from hidden to shown, not on every refresh of a
        // panel already shown.
        if (!isShowing()) {
            setVisibility(VISIBLE);
            if (listener != null) {
                listener.onOverlayToggled(true);
            }
        }
    }

    public void clear() {
        // The snapshot is dropped, so a later refresh without setStep clears the panel again.
        step = null;
        if (isShowing()) {
            dismiss();
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void dismiss() {
        // GONE rather than INVISIBLE, so the panel takes no space and gets no touches.
        setVisibility(GONE);
        if (listener != null) {
            listener.onOverlayToggled(false);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
