/*
 * Subclass of ExtendedLabelRenderer that adds no Java behaviour. It registers with the Mono
 * runtime under an empty method table, so every callback follows the superclass. It activates its
 * managed peer from each of three constructors only for an exact VersionLabelRenderer, and keeps
 * references for the runtime.
 */
package fenrozo;

public class VersionLabelRenderer
	extends customcontrolrenderers.ExtendedLabelRenderer
{
	public static final String __md_methods;
	static {
		// Empty because no Java method is overridden here.
		__md_methods = 
			"";
		// Binds this Java peer to its managed type in the Mono runtime
		mono.android.Runtime.register ("Common.UI.Droid.CustomControlRenderers.VersionLabelRenderer, Common.UI.Droid", VersionLabelRenderer.class, __md_methods);
	}


	public VersionLabelRenderer (android.content.Context context)
	{
		super (context);
		// Subclasses activate their own managed peer
		if (getClass () == VersionLabelRenderer.class)
			mono.android.TypeManager.Activate ("Common.UI.Droid.CustomControlRenderers.VersionLabelRenderer, Common.UI.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public VersionLabelRenderer (android.content.Context context, android.util.AttributeSet attributeSet)
	{
		super (context, attributeSet);
		// The two types, separated by a colon, match the two-element argument array in order.
		if (getClass () == VersionLabelRenderer.class)
			mono.android.TypeManager.Activate ("Common.UI.Droid.CustomControlRenderers.VersionLabelRenderer, Common.UI.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attributeSet });
	}


	public VersionLabelRenderer (android.content.Context context, android.util.AttributeSet attributeSet, int defStyleAttr)
	{
		super (context, attributeSet, defStyleAttr);
		// defStyleAttr is boxed to an Integer and listed as System.Int32, mscorlib.
		if (getClass () == VersionLabelRenderer.class)
			mono.android.TypeManager.Activate ("Common.UI.Droid.CustomControlRenderers.VersionLabelRenderer, Common.UI.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attributeSet, defStyleAttr });
	}

	/**
	 * Null until the first add, then holds strong references, duplicates included, until cleared;
	 * clear keeps the list itself.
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
