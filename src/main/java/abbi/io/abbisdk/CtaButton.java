/*
 * Button that carries a call-to-action's text, id and promotion id, sends clicks to a
 * CtaButtonClickListener built around itself, and can draw a side icon. updateIcon runs only from
 * setIcon, and only when both icon and style are set. Calling setStyle on its own redraws nothing,
 * so setStyle must come before setIcon for the icon to appear.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

public class CtaButton extends AppCompatButton implements CtaSource, EnabledToggle {

    public String cta;
    public long ctaId;
    public String promotionId = "";
    public CtaListener ctaListener;
    public Bitmap icon;
    public SideImageConfig style;


    public CtaButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void updateIcon() {
        try {
            if (this.icon != null&&this.style!=null) {
                // Any direction other than "left" puts the icon on the right. A null direction
                // throws, and the empty catch leaves no icon.
                boolean isLocatedLeft =this.style.getDirection().equals("left");
                // The left and right paddings serve both as horizontal insets and as leading and
                // trailing space, so the icon's reported width is its size plus both paddings.
                InsetIconDrawable drawableIcon = new InsetIconDrawable(this,new BitmapDrawable(getResources(), this.icon),
                        ViewUtils.dpToPx(this.style.getPaddingLeft()), 0, ViewUtils.dpToPx(this.style.getPaddingRight()), 0,
                        ViewUtils.dpToPx(this.style.getSize()),
                        ViewUtils.dpToPx(this.style.getPaddingLeft()), ViewUtils.dpToPx(this.style.getPaddingRight()));
                if (isLocatedLeft)
                    this.setCompoundDrawablesWithIntrinsicBounds(drawableIcon, null, null, null);
                else
                    this.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableIcon, null);
            }
        } catch (Exception e) {
        }
    }

    public final void init() {
        setGravity(Gravity.CENTER);
        setPadding(0, 0, 0, 0);
        setOnClickListener(new CtaButtonClickListener(this));
    }

    public static CtaListener ctaListenerOf(CtaButton button) {
        return button.ctaListener;
    }

    @Nullable
    @Override
    public String getCta() {
        return this.cta;
    }

    @Override
    public long getCtaId() {
        return this.ctaId;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setCtaId(long id) {
        this.ctaId = id;
    }

    public void setCtaListener(CtaListener listener) {
        this.ctaListener = listener;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
        this.updateIcon();
    }

    @Override
    public void setIsEnabled(boolean enabled) {
        setEnabled(enabled);
        // A disabled button ignores clicks and is also drawn at 40% opacity.
        setAlpha(enabled ? 1.0f : 0.4f);
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public void setStyle(SideImageConfig style) {
        this.style = style;
    }
}
