/*
 * Abstract activity that forwards six Android callbacks to private native methods and lets the
 * Mono runtime tie each instance to a managed peer. The static block registers the class and its
 * method table before any instance exists. The constructors then activate the peer only for an
 * exact BaseMainActivity, and a lazily made list keeps objects handed in by the runtime reachable.
 */
package draretor;

public abstract class BaseMainActivity
	extends crc643f46942d9dd1fff9.FormsAppCompatActivity
{
	/**
	 * Each line joins three parts with colons: the native method name, its JNI signature and a
	 * handler name. For example, (I[Ljava/lang/String;[I)V takes an int, a String array and an int
	 * array and returns void.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onRequestPermissionsResult:(I[Ljava/lang/String;[I)V:GetOnRequestPermissionsResult_IarrayLjava_lang_String_arrayIHandler\n" +
			"n_onLowMemory:()V:GetOnLowMemoryHandler\n" +
			"n_onWindowFocusChanged:(Z)V:GetOnWindowFocusChanged_ZHandler\n" +
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onNewIntent:(Landroid/content/Intent;)V:GetOnNewIntent_Landroid_content_Intent_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"";
		// Binds this Java peer to its managed type in the Mono runtime
		mono.android.Runtime.register ("Common.Droid.BaseMainActivity, Common.Droid", BaseMainActivity.class, __md_methods);
	}


	public BaseMainActivity ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == BaseMainActivity.class)
			mono.android.TypeManager.Activate ("Common.Droid.BaseMainActivity, Common.Droid", "", this, new java.lang.Object[] {  });
	}


	public BaseMainActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		// The type list System.Int32, mscorlib pairs with the one boxed contentLayoutId in the
		// argument array.
		if (getClass () == BaseMainActivity.class)
			mono.android.TypeManager.Activate ("Common.Droid.BaseMainActivity, Common.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public void onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults)
	{
		n_onRequestPermissionsResult (requestCode, permissions, grantResults);
	}

	/**
	 * Has no Java body; it is reached through the matching entry in __md_methods.
	 */
	private native void n_onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults);


	@Override
	public void onLowMemory ()
	{
		n_onLowMemory ();
	}

	private native void n_onLowMemory ();


	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		n_onWindowFocusChanged (hasFocus);
	}

	private native void n_onWindowFocusChanged (boolean hasFocus);


	@Override
	public void onCreate (android.os.Bundle savedInstanceState)
	{
		n_onCreate (savedInstanceState);
	}

	private native void n_onCreate (android.os.Bundle savedInstanceState);


	@Override
	public void onNewIntent (android.content.Intent intent)
	{
		n_onNewIntent (intent);
	}

	private native void n_onNewIntent (android.content.Intent intent);


	@Override
	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();

	/**
	 * Stays null until the first add, then holds strong references, null and duplicates included,
	 * until cleared.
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
