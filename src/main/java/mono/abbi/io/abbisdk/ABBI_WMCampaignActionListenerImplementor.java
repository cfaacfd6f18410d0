/*
 * Passes an action-completed callback from Java into managed code. The static block registers the
 * class and its one native method with the Mono runtime. The constructor then binds each new
 * instance to a managed peer, and onActionCompleted hands its argument straight to that native
 * method. The reference list holds Java objects for the peer until it is cleared.
 */
package mono.abbi.io.abbisdk;

public class ABBI_WMCampaignActionListenerImplementor
	implements
		mono.android.IGCUserPeer,
		abbi.io.abbisdk.ABBI.WMCampaignActionListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onActionCompleted:(Ljava/lang/Object;)V:GetOnActionCompleted_Ljava_lang_Object_Handler:Abbi.IO.Abbisdk.ABBI/IWMCampaignActionListenerInvoker, WalkMeXamarinAndroidBinding\n" +
			"";
		mono.android.Runtime.register ("Abbi.IO.Abbisdk.ABBI+IWMCampaignActionListenerImplementor, WalkMeXamarinAndroidBinding", ABBI_WMCampaignActionListenerImplementor.class, __md_methods);
	}


	public ABBI_WMCampaignActionListenerImplementor ()
	{
		super ();
		// Activation runs only when this exact class is constructed, so a subclass instance skips
		// it here.
		if (getClass () == ABBI_WMCampaignActionListenerImplementor.class)
			mono.android.TypeManager.Activate ("Abbi.IO.Abbisdk.ABBI+IWMCampaignActionListenerImplementor, WalkMeXamarinAndroidBinding", "", this, new java.lang.Object[] {  });
	}


	public void onActionCompleted (java.lang.Object p0)
	{
		n_onActionCompleted (p0);
	}

	private native void n_onActionCompleted (java.lang.Object p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
