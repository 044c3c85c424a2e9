/*
 * Registers a YM_3 subclass whose one native binding is onResume, activates its managed peer on
 * construction, and keeps references the peer adds.
 */
package app.ui;

public class WY
	extends app.ui.YM_3
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"n_onResume:()V:GetOnResumeHandler\n" +
			"";
		mono.android.Runtime.register ("A.WY, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", WY.class, __md_methods);
	}


	public WY () throws java.lang.Throwable
	{
		super ();
		if (getClass () == WY.class)
			mono.android.TypeManager.Activate ("A.WY, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onResume ()
	{
		// No Java code of YM_3's onResume runs from here; the call goes straight to the native
		// method.
		n_onResume ();
	}

	private native void n_onResume ();

	java.util.ArrayList refList;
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
