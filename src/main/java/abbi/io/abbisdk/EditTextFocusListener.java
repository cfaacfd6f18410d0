/*
 * Recolors a field's border to primaryColor while it is focused and to borderColor otherwise,
 * using a mutated drawable so that other views are unaffected.
 */
package abbi.io.abbisdk;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

public class EditTextFocusListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        v.getBackground().mutate().setColorFilter(Color.parseColor((hasFocus ? SdkConstants.primaryColor : SdkConstants.borderColor)), PorterDuff.Mode.SRC_ATOP);
    }
}
