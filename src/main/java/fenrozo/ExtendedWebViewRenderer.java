/*
 * Renderer view subclass whose Java side adds no behaviour of its own. Its method table is empty,
 * so no callbacks are routed to native code. It only registers with the Mono runtime, activates
 * its managed peer from each of three constructors and holds references for the runtime.
 */
package fenrozo;

public class ExtendedWebViewRenderer
	extends crc643f46942d9dd1fff9.WebViewRenderer
{
	public static final String __md_methods;
	static {
		// The table is empty because no Java method is overridden, so nothing extra is bound.
		__md_methods = 
			"";
		// Binds this Java peer to its managed type in the Mono runtime
		mono.android.Runtime.register ("Common.UI.Droid.CustomControlRenderers.ExtendedWebViewRenderer, Common.UI.Droid", ExtendedWebViewRenderer.class, __md_methods);
	}


	public ExtendedWebViewRenderer (android.content.Context context)
	{
		super (context);
		// Subclasses activate their own managed peer
		if (getClass () == ExtendedWebViewRenderer.class)
			mono.android.TypeManager.Activate ("Common.UI.Droid.CustomControlRenderers.ExtendedWebViewRenderer, Common.UI.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public ExtendedWebViewRenderer (android.content.Context context, android.util.AttributeSet attributeSet)
	{
		super (context, attributeSet);
		// Activate's type string lists one assembly-qualified type per argument, separated by
		// colons, in the same order as the argument array: Context, then IAttributeSet.
		if (getClass () == ExtendedWebViewRenderer.class)
			mono.android.TypeManager.Activate ("Common.UI.Droid.CustomControlRenderers.ExtendedWebViewRenderer, Common.UI.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attributeSet });
	}


	public ExtendedWebViewRenderer (android.content.Context context, android.util.AttributeSet attributeSet, int defStyleAttr)
	{
		super (context, attributeSet, defStyleAttr);
		if (getClass () == ExtendedWebViewRenderer.class)
			mono.android.TypeManager.Activate ("Common.UI.Droid.CustomControlRenderers.ExtendedWebViewRenderer, Common.UI.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attributeSet, defStyleAttr });
	}

	/**
	 * Created on the first add; clear empties the list but keeps it, and a clear before any add
	 * does nothing.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
