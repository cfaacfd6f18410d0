/*
 * Delivers analytics events, an event name plus a JSON payload, from Java into managed code. The
 * static block registers the single native method with the Mono runtime. The constructor binds the
 * instance to its managed peer, and onSendAnalyticsEvent forwards both arguments without checking
 * them.
 */
package mono.abbi.io.abbisdk;

public class WMListeners_WMAnalyticsListenerImplementor
	implements
		mono.android.IGCUserPeer,
		abbi.io.abbisdk.WMListeners.WMAnalyticsListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onSendAnalyticsEvent:(Ljava/lang/String;Lorg/json/JSONObject;)V:GetOnSendAnalyticsEvent_Ljava_lang_String_Lorg_json_JSONObject_Handler:Abbi.IO.Abbisdk.WMListeners/IWMAnalyticsListenerInvoker, WalkMeXamarinAndroidBinding\n" +
			"";
		mono.android.Runtime.register ("Abbi.IO.Abbisdk.WMListeners+IWMAnalyticsListenerImplementor, WalkMeXamarinAndroidBinding", WMListeners_WMAnalyticsListenerImplementor.class, __md_methods);
	}


	public WMListeners_WMAnalyticsListenerImplementor ()
	{
		super ();
		if (getClass () == WMListeners_WMAnalyticsListenerImplementor.class)
			mono.android.TypeManager.Activate ("Abbi.IO.Abbisdk.WMListeners+IWMAnalyticsListenerImplementor, WalkMeXamarinAndroidBinding", "", this, new java.lang.Object[] {  });
	}


	public void onSendAnalyticsEvent (java.lang.String p0, org.json.JSONObject p1)
	{
		n_onSendAnalyticsEvent (p0, p1);
	}

	private native void n_onSendAnalyticsEvent (java.lang.String p0, org.json.JSONObject p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list starts null and is created on the first add. Adding the same object twice keeps
		// both entries.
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
