/*
 * Registers an RM_1 subclass whose only native binding is onDestroy, activates its managed peer on
 * construction, and holds references that peer adds.
 */
package app.ui;

public class XDB
	extends app.ui.RM_1
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"";
		mono.android.Runtime.register ("A.XDB, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", XDB.class, __md_methods);
	}


	public XDB () throws java.lang.Throwable
	{
		super ();
		// Skipped for subclasses, which activate under their own name.
		if (getClass () == XDB.class)
			mono.android.TypeManager.Activate ("A.XDB, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onDestroy ()
	{
		// RM_1's onDestroy is not called from Java here; the call goes only to native code.
		n_onDestroy ();
	}

	private native void n_onDestroy ();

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
