// Stand-in for Xamarin.Forms' MasterDetailPageRenderer Java peer (the Xamarin.Forms runtime is not part of this
// project): an Android view with the constructors the app's renderers call.
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;

public class MasterDetailPageRenderer extends ViewRenderer {
    /**
     * Never calls TypeManager.Activate, as Xamarin's Java peers do.
     */
    public MasterDetailPageRenderer(Context context) {
        super(context);
    }

    public MasterDetailPageRenderer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MasterDetailPageRenderer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
