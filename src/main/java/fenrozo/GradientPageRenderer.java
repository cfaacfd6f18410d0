/*
 * Page renderer view subclass that intercepts one callback, onAttachedToWindow, and passes it to
 * native code; the rest is runtime plumbing. Registration in the static block lists that single
 * method. The three constructors activate the managed peer only when the instance is exactly this
 * class, and a lazily made list holds objects for the runtime.
 */
package fenrozo;

public class GradientPageRenderer
	extends crc643f46942d9dd1fff9.PageRenderer
{
	public static final String __md_methods;
	static {
		// A single entry: the name, the JNI signature ()V for no arguments and a void result, and
		// the handler name.
		__md_methods = 
			"n_onAttachedToWindow:()V:GetOnAttachedToWindowHandler\n" +
			"";
		// Binds this Java peer to its managed type in the Mono runtime
		mono.android.Runtime.register ("Common.UI.Droid.CustomControlRenderers.GradientPageRenderer, Common.UI.Droid", GradientPageRenderer.class, __md_methods);
	}


	public GradientPageRenderer (android.content.Context context)
	{
		super (context);
		// Subclasses activate their own managed peer
		if (getClass () == GradientPageRenderer.class)
			mono.android.TypeManager.Activate ("Common.UI.Droid.CustomControlRenderers.GradientPageRenderer, Common.UI.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public GradientPageRenderer (android.content.Context context, android.util.AttributeSet attributeSet)
	{
		super (context, attributeSet);
		if (getClass () == GradientPageRenderer.class)
			mono.android.TypeManager.Activate ("Common.UI.Droid.CustomControlRenderers.GradientPageRenderer, Common.UI.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attributeSet });
	}


	public GradientPageRenderer (android.content.Context context, android.util.AttributeSet attributeSet, int defStyleAttr)
	{
		super (context, attributeSet, defStyleAttr);
		// The three parameter types, separated by colons, pair in order with context, attributeSet
		// and the boxed defStyleAttr.
		if (getClass () == GradientPageRenderer.class)
			mono.android.TypeManager.Activate ("Common.UI.Droid.CustomControlRenderers.GradientPageRenderer, Common.UI.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attributeSet, defStyleAttr });
	}


	@Override
	public void onAttachedToWindow ()
	{
		n_onAttachedToWindow ();
	}

	/**
	 * Has no Java body; it is bound by the single __md_methods entry.
	 */
	private native void n_onAttachedToWindow ();

	/**
	 * Null until the first add; entries, duplicates included, remain reachable until cleared.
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
