/*
 * Bridges a managed renderer to the Android view system: the class extends a view renderer base,
 * registers itself with the Mono runtime when first loaded, and on construction has TypeManager
 * create its managed counterpart. The empty __md_methods string means this registration lists no
 * method overrides.
 */
package brivovex;

import android.content.Context;
import android.util.AttributeSet;

import crc643f46942d9dd1fff9.ViewRenderer;

import java.util.ArrayList;

import mono.android.TypeManager;

public class HomeFramePanelViewRenderer extends ViewRenderer
{
    public static final String __md_methods = "";
    private ArrayList refList;
    
    static {
        mono.android.Runtime.register("RealTime.Droid.CustomControlRenderers.HomeFramePanelViewRenderer, Impact", HomeFramePanelViewRenderer.class, HomeFramePanelViewRenderer.__md_methods);
    }
    
    public HomeFramePanelViewRenderer(final Context context) {
        super(context);
        if (this.getClass() == HomeFramePanelViewRenderer.class) {
            TypeManager.Activate("RealTime.Droid.CustomControlRenderers.HomeFramePanelViewRenderer, Impact", "Android.Content.Context, Mono.Android", this, new Object[] { context });
        }
    }
    
    public HomeFramePanelViewRenderer(final Context context, final AttributeSet set) {
        super(context, set);
        if (this.getClass() == HomeFramePanelViewRenderer.class) {
            // The second argument is the managed constructor signature: parameter type names
            // joined by colons, in the same order as the Object array that follows.
            TypeManager.Activate("RealTime.Droid.CustomControlRenderers.HomeFramePanelViewRenderer, Impact", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new Object[] { context, set });
        }
    }
    
    public HomeFramePanelViewRenderer(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        if (this.getClass() == HomeFramePanelViewRenderer.class) {
            TypeManager.Activate("RealTime.Droid.CustomControlRenderers.HomeFramePanelViewRenderer, Impact", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new Object[] { context, set, n });
        }
    }
    
    /**
     * Creates the list lazily on the first call, so an instance that never receives references
     * allocates none; duplicates are kept, since an ArrayList accepts repeats.
     */
    @Override
    public void monodroidAddReference(final Object o) {
        if (this.refList == null) {
            this.refList = new ArrayList();
        }
        this.refList.add(o);
    }
    
    @Override
    public void monodroidClearReferences() {
        if (this.refList != null) {
            this.refList.clear();
        }
    }
}
