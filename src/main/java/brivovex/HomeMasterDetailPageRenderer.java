/*
 * Java wrapper around a managed master-detail page renderer that the Mono runtime drives. Loading
 * the class registers it with the runtime; constructing it, through any of the three Android view
 * constructor forms, first runs the base class constructor and then activates the managed peer
 * with the same arguments. Objects passed to monodroidAddReference stay referenced from this
 * instance until monodroidClearReferences empties the list.
 */
package brivovex;

import android.content.Context;
import android.util.AttributeSet;

import fenrozo.BaseExtendedMasterDetailPageRenderer;

import java.util.ArrayList;

import mono.android.TypeManager;

public class HomeMasterDetailPageRenderer extends BaseExtendedMasterDetailPageRenderer
{
    public static final String __md_methods = "";
    private ArrayList refList;
    
    static {
        mono.android.Runtime.register("RealTime.Droid.CustomControlRenderers.HomeMasterDetailPageRenderer, Impact", HomeMasterDetailPageRenderer.class, HomeMasterDetailPageRenderer.__md_methods);
    }
    
    public HomeMasterDetailPageRenderer(final Context context) {
        super(context);
        if (this.getClass() == HomeMasterDetailPageRenderer.class) {
            TypeManager.Activate("RealTime.Droid.CustomControlRenderers.HomeMasterDetailPageRenderer, Impact", "Android.Content.Context, Mono.Android", this, new Object[] { context });
        }
    }
    
    public HomeMasterDetailPageRenderer(final Context context, final AttributeSet set) {
        super(context, set);
        if (this.getClass() == HomeMasterDetailPageRenderer.class) {
            TypeManager.Activate("RealTime.Droid.CustomControlRenderers.HomeMasterDetailPageRenderer, Impact", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new Object[] { context, set });
        }
    }
    
    /**
     * The int argument n is boxed into an Integer in the argument array and described to the
     * runtime as System.Int32.
     */
    public HomeMasterDetailPageRenderer(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        if (this.getClass() == HomeMasterDetailPageRenderer.class) {
            TypeManager.Activate("RealTime.Droid.CustomControlRenderers.HomeMasterDetailPageRenderer, Impact", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new Object[] { context, set, n });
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
