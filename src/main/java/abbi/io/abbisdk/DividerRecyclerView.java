/*
 * Vertical list that installs its own linear layout manager and scrollbars, and can add a solid
 * divider line between items from a show/colour config. Failures in either step are logged rather
 * than thrown.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;

public class DividerRecyclerView extends RecyclerView {

    public DividerRecyclerView(Context context) {
        super(context);
        this.setLayoutManager(new LinearLayoutManager(context));

        try {
            // An empty attribute array is requested only so the hidden scrollbar initialiser has a
            // TypedArray to read; it is recycled once the call returns.
            TypedArray array = context.getTheme().obtainStyledAttributes(new int[0]);
            // initializeScrollbars is hidden, so it is reached through reflection
            Method m = View.class.getDeclaredMethod("initializeScrollbars", TypedArray.class);
            m.invoke(this, array);
            // The vertical scrollbar is enabled only after initialisation succeeds; if the
            // reflective call throws, the catch skips this line.
            this.setVerticalScrollBarEnabled(true);
            array.recycle();
        } catch (Throwable e) {
            SdkLogger.error(e.getMessage());
        }
    }


    public void setDivider(@NonNull ShowColorConfig divider) {
        try {
            // Nothing is added when the config says not to show; a colour string that
            // Color.parseColor rejects throws, which is logged and leaves the list without a
            // divider.
            if (divider.isShow()) {
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
                // This intrinsic height of 2 pixels is both the drawn thickness and the gap
                // DividerDecoration reserves above each item; each call adds a further decoration.
                shapeDrawable.setIntrinsicHeight(2);
                shapeDrawable.getPaint().setColor(Color.parseColor(divider.getColor()));
                DividerDecoration dividerDecoration = new DividerDecoration(shapeDrawable);
                this.addItemDecoration(dividerDecoration);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
