/*
 * View renderer subclass with no Java overrides of its own. Its Java side only registers with the
 * Mono runtime under an empty method table, activates the managed peer from any of three
 * constructors and stores references for the runtime.
 */
package fenrozo;

public class ScrollViewContentRenderer
	extends crc643f46942d9dd1fff9.ViewRenderer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Binds this Java peer to its managed type in the Mono runtime
		mono.android.Runtime.register ("Common.UI.Droid.CustomControlRenderers.ScrollViewContentRenderer, Common.UI.Droid", ScrollViewContentRenderer.class, __md_methods);
	}


	/**
	 * The one-argument constructor pairs the single Context type string with a one-element
	 * argument array.
	 */
	public ScrollViewContentRenderer (android.content.Context context)
	{
		super (context);
		// Subclasses activate their own managed peer
		if (getClass () == ScrollViewContentRenderer.class)
			mono.android.TypeManager.Activate ("Common.UI.Droid.CustomControlRenderers.ScrollViewContentRenderer, Common.UI.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public ScrollViewContentRenderer (android.content.Context context, android.util.AttributeSet attributeSet)
	{
		super (context, attributeSet);
		if (getClass () == ScrollViewContentRenderer.class)
			mono.android.TypeManager.Activate ("Common.UI.Droid.CustomControlRenderers.ScrollViewContentRenderer, Common.UI.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attributeSet });
	}


	/**
	 * The int defStyleAttr is boxed to an Integer for the argument array and described as
	 * System.Int32, mscorlib.
	 */
	public ScrollViewContentRenderer (android.content.Context context, android.util.AttributeSet attributeSet, int defStyleAttr)
	{
		super (context, attributeSet, defStyleAttr);
		if (getClass () == ScrollViewContentRenderer.class)
			mono.android.TypeManager.Activate ("Common.UI.Droid.CustomControlRenderers.ScrollViewContentRenderer, Common.UI.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attributeSet, defStyleAttr });
	}

	/**
	 * Lazily created, so a clear before any add leaves it null; otherwise clear empties it but
	 * keeps the list for reuse.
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
