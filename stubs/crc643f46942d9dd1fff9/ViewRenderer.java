// Stand-in for Xamarin.Forms' ViewRenderer Java peer (the Xamarin.Forms runtime is not part of this
// project): an Android view with the constructors and GC hooks the app's renderers use.
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewRenderer extends FrameLayout implements mono.android.IGCUserPeer {
    public ViewRenderer(Context context) {
        super(context);
    }

    public ViewRenderer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ViewRenderer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Empty, while Xamarin's Java peers keep obj in a list until monodroidClearReferences empties
     * it.
     */
    @Override
    public void monodroidAddReference(Object obj) {
    }

    @Override
    public void monodroidClearReferences() {
    }
}
