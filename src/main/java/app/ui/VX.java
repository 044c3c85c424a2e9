/*
 * Registers a YM_3 subclass with an empty method list, so nothing is routed to native code and
 * every inherited Java method runs as in YM_3; construction activates the managed peer.
 */
package app.ui;

public class VX
	extends app.ui.YM_3
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("A.VX, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", VX.class, __md_methods);
	}


	public VX () throws java.lang.Throwable
	{
		super ();
		if (getClass () == VX.class)
			mono.android.TypeManager.Activate ("A.VX, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Lazily created; holds each added object, duplicates and null included, until cleared.
	 */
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
