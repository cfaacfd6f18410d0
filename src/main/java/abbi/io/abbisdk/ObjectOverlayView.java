/*
 * Invisible 136 by 96 dp click target. Alpha 0 hides it while it still takes clicks, and each
 * click tells the listener a selection happened, passing null. It also carries a current
 * StringItem that callers set and read.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class ObjectOverlayView extends RelativeLayout implements View.OnClickListener {

  public StepSelectListener listener;

  public StringItem currentObject;

  @Nullable
  public StringItem getCurrentObject() {
    return currentObject;
  }

  public void setCurrentObject(StringItem currentObject) {
    this.currentObject = currentObject;
  }

  public ObjectOverlayView(Context context, StepSelectListener listener) {
    super(context);
    this.listener = listener;

    setLayoutParams(new LayoutParams(ViewUtils.dpToPx(136), ViewUtils.dpToPx(96)));
    setOnClickListener(this);
    // Zero alpha only affects drawing, so the click listener set above still fires.
    setAlpha(0);
  }

  @Override
  public void onClick(View v) {
    if(listener != null){
      // Passes null, so the listener gets no object from this view and must read getCurrentObject
      // itself if it needs one.
      listener.onSelect(null);
    }
  }
}
