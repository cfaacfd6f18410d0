/*
 * Single-line text input for a promotion form that reports its id, the type "text", its current
 * value and whether it passes the mandatory check. It watches its own edits, so each text change
 * is passed to a listener and to a rating widget. Both of these are held weakly, so the field
 * never keeps them alive.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import java.lang.ref.WeakReference;

public class CtaEditText extends AppCompatEditText implements CtaComponent, TextWatcher {

    public long ctaId;
    public WeakReference<RatingField> widgetRef;
    public WeakReference<PromotionListener> listenerRef;
    public boolean mandatory = false;

    public CtaEditText(Context context) {
        super(context);

        // Because the field is its own watcher, text set through setValue's setText also fires
        // afterTextChanged.
        this.addTextChangedListener(this);
    }

    @Override
    public long getCtaId() {
        return ctaId;
    }

    @Override
    public boolean isValid() {
        // Passes when the field is not mandatory; when it is mandatory, an empty string fails.
        return !mandatory || !TextUtils.isEmpty(this.getText().toString());
    }

    @Override
    public String getType() {
        return "text";
    }

    @Override
    public String getValue() {
        return this.getText().toString();
    }

    @Override
    public void setValue(@Nullable Object value) {
        // A null value leaves the current text as it is.
        if (value != null) {
            setText(value.toString());
        }
    }

    @Override
    public void setWidget(RatingField widget) {
        widgetRef = new WeakReference<>(widget);
    }

    @Override
    public void setListener(PromotionListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The listener is told first, then the widget gets the new string; a cleared or unset
        // reference is skipped.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onValueChanged(this);
        }
        if (widgetRef != null && widgetRef.get() != null) {
            widgetRef.get().setValue(this.getValue());
        }
    }
    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }
    public void setCtaId(long ctaId) {
        this.ctaId = ctaId;
    }
}
