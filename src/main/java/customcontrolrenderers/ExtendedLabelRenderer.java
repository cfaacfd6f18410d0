/*
 * Binds a Java view class to a managed type through the mono.android runtime, so Android can
 * create the class while its behavior lives on the managed side. The static block registers the
 * class with an empty method list. Each constructor asks the runtime to build the managed peer,
 * and the reference list pins Java objects the peer hands over.
 */
package customcontrolrenderers;

/**
 * Java peer of a managed renderer that the app's own renderers extend; it declares no overrides
 * of its own.
 */
public class ExtendedLabelRenderer
	extends crc643f46942d9dd1fff9.LabelRenderer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Common.UI.Droid.CustomControlRenderers.ExtendedLabelRenderer, Common.UI.Droid", ExtendedLabelRenderer.class, __md_methods);
	}


	public ExtendedLabelRenderer (android.content.Context context)
	{
		super (context);
		// Activate runs only when this exact class is being built, which leaves a subclass to
		// activate its own managed type with its own signature string.
		if (getClass () == ExtendedLabelRenderer.class)
			mono.android.TypeManager.Activate ("Common.UI.Droid.CustomControlRenderers.ExtendedLabelRenderer, Common.UI.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public ExtendedLabelRenderer (android.content.Context context, android.util.AttributeSet attributeSet)
	{
		super (context, attributeSet);
		if (getClass () == ExtendedLabelRenderer.class)
			mono.android.TypeManager.Activate ("Common.UI.Droid.CustomControlRenderers.ExtendedLabelRenderer, Common.UI.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attributeSet });
	}


	public ExtendedLabelRenderer (android.content.Context context, android.util.AttributeSet attributeSet, int defStyleAttr)
	{
		super (context, attributeSet, defStyleAttr);
		if (getClass () == ExtendedLabelRenderer.class)
			mono.android.TypeManager.Activate ("Common.UI.Droid.CustomControlRenderers.ExtendedLabelRenderer, Common.UI.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attributeSet, defStyleAttr });
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is made on first use, so an instance that never receives a reference allocates
		// none.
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
