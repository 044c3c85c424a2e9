/*
 * Registers a GG subclass with no native bindings: nothing overrides GG's Java methods, and the
 * constructor only activates the managed peer.
 */
package app.ui;

public class XBB
	extends app.ui.GG
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("A.XBB, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", XBB.class, __md_methods);
	}


	public XBB () throws java.lang.Throwable
	{
		super ();
		if (getClass () == XBB.class)
			mono.android.TypeManager.Activate ("A.XBB, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}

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
		// Clearing keeps the list object, so later adds reuse it; before any add the list is null
		// and this does nothing.
		if (refList != null)
			refList.clear ();
	}
}
