/*
 * Relays three campaign events (action, dismissed, presented) from Java into managed code through
 * native methods the Mono runtime binds. The static initializer must register the method table
 * before any native call can resolve. The constructor attaches a managed peer, and each public
 * callback forwards its arguments unchanged to its native counterpart.
 */
package mono.abbi.io.abbisdk;

public class ABBI_WMCampaignInfoListenerImplementor
	implements
		mono.android.IGCUserPeer,
		abbi.io.abbisdk.ABBI.WMCampaignInfoListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-ended entry holds colon-separated fields: the native method name, its JNI
		// signature, the managed handler getter and the invoker type. The trailing empty string
		// only closes the concatenation.
		__md_methods = 
			"n_onCampaignAction:(Labbi/io/abbisdk/info/WMCampaignInfo;Ljava/lang/String;[Ljava/lang/String;Labbi/io/abbisdk/ABBI$WMCampaignActionListener;)V:GetOnCampaignAction_Labbi_io_abbisdk_info_WMCampaignInfo_Ljava_lang_String_arrayLjava_lang_String_Labbi_io_abbisdk_ABBI_WMCampaignActionListener_Handler:Abbi.IO.Abbisdk.ABBI/IWMCampaignInfoListenerInvoker, WalkMeXamarinAndroidBinding\n" +
			"n_onCampaignDismissed:(Labbi/io/abbisdk/info/WMCampaignInfo;)V:GetOnCampaignDismissed_Labbi_io_abbisdk_info_WMCampaignInfo_Handler:Abbi.IO.Abbisdk.ABBI/IWMCampaignInfoListenerInvoker, WalkMeXamarinAndroidBinding\n" +
			"n_onCampaignPresented:(Labbi/io/abbisdk/info/WMCampaignInfo;)V:GetOnCampaignPresented_Labbi_io_abbisdk_info_WMCampaignInfo_Handler:Abbi.IO.Abbisdk.ABBI/IWMCampaignInfoListenerInvoker, WalkMeXamarinAndroidBinding\n" +
			"";
		mono.android.Runtime.register ("Abbi.IO.Abbisdk.ABBI+IWMCampaignInfoListenerImplementor, WalkMeXamarinAndroidBinding", ABBI_WMCampaignInfoListenerImplementor.class, __md_methods);
	}


	public ABBI_WMCampaignInfoListenerImplementor ()
	{
		super ();
		// A subclass instance skips activation here, because the class comparison fails for it.
		if (getClass () == ABBI_WMCampaignInfoListenerImplementor.class)
			mono.android.TypeManager.Activate ("Abbi.IO.Abbisdk.ABBI+IWMCampaignInfoListenerImplementor, WalkMeXamarinAndroidBinding", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The action listener p3 is passed through as is, so managed code can report completion back
	 * through it.
	 */
	public void onCampaignAction (abbi.io.abbisdk.info.WMCampaignInfo p0, java.lang.String p1, java.lang.String[] p2, abbi.io.abbisdk.ABBI.WMCampaignActionListener p3)
	{
		n_onCampaignAction (p0, p1, p2, p3);
	}

	private native void n_onCampaignAction (abbi.io.abbisdk.info.WMCampaignInfo p0, java.lang.String p1, java.lang.String[] p2, abbi.io.abbisdk.ABBI.WMCampaignActionListener p3);


	public void onCampaignDismissed (abbi.io.abbisdk.info.WMCampaignInfo p0)
	{
		n_onCampaignDismissed (p0);
	}

	private native void n_onCampaignDismissed (abbi.io.abbisdk.info.WMCampaignInfo p0);


	public void onCampaignPresented (abbi.io.abbisdk.info.WMCampaignInfo p0)
	{
		n_onCampaignPresented (p0);
	}

	private native void n_onCampaignPresented (abbi.io.abbisdk.info.WMCampaignInfo p0);

	private java.util.ArrayList refList;
	/**
	 * The list is created lazily on the first add, so clearing it before any add does nothing.
	 */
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
