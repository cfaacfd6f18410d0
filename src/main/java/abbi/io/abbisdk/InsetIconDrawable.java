/*
 * InsetDrawable whose reported size ignores the wrapped drawable: its height is the given value,
 * and its width adds the leading and trailing space to it.
 */
package abbi.io.abbisdk;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

public class InsetIconDrawable extends InsetDrawable {
    public final int height;
    public final int leadingSpace;
    public final int trailingSpace;
    public InsetIconDrawable(CtaButton parent, Drawable drawable, int insetLeft, int insetTop, int insetRight, int insetBottom,int height,int leadingSpace,int trailingSpace) {
        super(drawable, insetLeft, insetTop, insetRight, insetBottom);
        this.height = height;
        this.leadingSpace = leadingSpace;
        this.trailingSpace = trailingSpace;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        // With height 24 and spaces of 8 and 8, the width is 40, so the compound slot leaves room
        // for both paddings.
        return height + leadingSpace + trailingSpace;
    }
}
