/*
 * Java-side peer of a managed .NET renderer class, letting the Android framework create the view
 * while the Mono runtime supplies its behavior. The static block registers this class with the
 * runtime under its managed type name, and each constructor, after the superclass constructor,
 * asks TypeManager to build the matching managed object. The reference list keeps objects handed
 * over by the runtime reachable from this view until they are cleared.
 */
package brivovex;

import android.content.Context;
import android.util.AttributeSet;

import fenrozo.ExtendedCarouselPageRenderer;

import java.util.ArrayList;

import mono.android.TypeManager;

public class HomeCarouselPageRenderer extends ExtendedCarouselPageRenderer
{
    public static final String __md_methods = "";
    private ArrayList refList;
    
    static {
        mono.android.Runtime.register("RealTime.Droid.CustomControlRenderers.HomeCarouselPageRenderer, Impact", HomeCarouselPageRenderer.class, HomeCarouselPageRenderer.__md_methods);
    }
    
    public HomeCarouselPageRenderer(final Context context) {
        super(context);
        // The exact-class test skips activation when the instance is of a subclass, so this
        // constructor does not activate a managed object for a subclass instance.
        if (this.getClass() == HomeCarouselPageRenderer.class) {
            TypeManager.Activate("RealTime.Droid.CustomControlRenderers.HomeCarouselPageRenderer, Impact", "Android.Content.Context, Mono.Android", this, new Object[] { context });
        }
    }
    
    public HomeCarouselPageRenderer(final Context context, final AttributeSet set) {
        super(context, set);
        if (this.getClass() == HomeCarouselPageRenderer.class) {
            TypeManager.Activate("RealTime.Droid.CustomControlRenderers.HomeCarouselPageRenderer, Impact", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new Object[] { context, set });
        }
    }
    
    public HomeCarouselPageRenderer(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        if (this.getClass() == HomeCarouselPageRenderer.class) {
            TypeManager.Activate("RealTime.Droid.CustomControlRenderers.HomeCarouselPageRenderer, Impact", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new Object[] { context, set, n });
        }
    }
    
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
