/*
 * Layout that hosts one rating widget chosen by type and acts as a call-to-action component.
 * createWidget builds the widget and registers this view as its listener. Rating changes then mark
 * the view as answered, notify the promotion listener and copy the value into the bound
 * RatingField. isValid rejects a mandatory rating that has no answer.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import java.lang.ref.WeakReference;

public class RatingWidgetView extends LinearLayout implements CtaComponent, RatingBar.OnRatingBarChangeListener
{
    public RatingWidget widget;
    public long ctaId;
    /**
     * The listener and the field are held weakly, so this view does not keep them reachable.
     */
    public WeakReference<PromotionListener> listenerRef;
    public WeakReference<RatingField> widgetRef;

    public boolean mandatory = false;
    public boolean answered = false;

    public RatingWidgetView(Context context) { super(context); }

    public void createWidget(String type, int minOptions, int maxOptions, int activeColor, int noActiveColor, ViewStyle resource)
    {
        // An unknown type adds nothing and leaves widget as it was, so getValue may return null.
        switch (type)
        {
            case "numeric":
                NumericRatingView numberWidget = new NumericRatingView(getContext(), resource);
                widget = numberWidget;
                addView(numberWidget, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
                // Configured after it has been added, using the given option range and colours.
                numberWidget.configure(minOptions, maxOptions, activeColor, noActiveColor);
                break;

            case "stars":
                RatingStarsView starsWidget = new RatingStarsView(getContext(), resource);
                // Stars are always built five at a time, whatever minOptions and maxOptions say.
                starsWidget.buildStars(5, activeColor, noActiveColor );
                widget = starsWidget;
                addView(starsWidget);
                break;

            case "smileys":
                // The smileys type uses maxOptions as its count and receives neither the style nor
                // the colours.
                StarRatingView view = new StarRatingView(getContext(), maxOptions);
                widget = view;
                addView(view, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
                break;
        }

        if (widget != null)
            widget.setListener(this);
    }

    @Override
    public boolean isValid() {
        // For example, a view that is mandatory and unanswered gives false, while a non-mandatory
        // view is always valid.
        return !mandatory || answered;
    }

    public long getCtaId() { return ctaId; }

    public String getType() { return "rate"; }

    @Nullable
    public Object getValue() { return widget != null ? widget.getValue() : null; }

    // RatingBar.OnRatingBarChangeListener interface implementation

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // A rating of 0 from a real bar counts as unanswered, and a null bar counts as answered.
        answered = (ratingBar == null) || (rating > 0);

        // The listener is told first, and then the field receives the widget's current value.
        if ((listenerRef != null) && (listenerRef.get() != null))
            listenerRef.get().onValueChanged(this);

        if ((widgetRef != null) && (widgetRef.get() != null))
            widgetRef.get().setValue(getValue());
    }

    public void setCtaId(long value) { ctaId = value; }
    public void setListener(final PromotionListener listener) { listenerRef = new WeakReference<>(listener); }
    public void setMandatory(boolean isMandatory) { mandatory = isMandatory; }

    public void setValue(@Nullable Object value) {
        try {
            // A null value leaves both the answered state and the widget untouched.
            if (value == null) return;

            // The value must print as an integer. For example, "4" sets 4, "-1" clears the
            // answered state, and "4.5" throws, is logged and changes nothing.
            int val = Integer.parseInt(value.toString());
            answered = val != -1;
            if (widget != null)
                widget.setValue(val);
        }
        catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }
    }

    public void setWidget(RatingField field) { widgetRef = new WeakReference<>(field); }
}
