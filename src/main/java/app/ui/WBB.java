/*
 * Extends only Object, registers no native bindings, and offers two constructors that activate the
 * managed peer, one plain and one forwarding a VP.
 */
package app.ui;

public class WBB
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("A.WBB, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", WBB.class, __md_methods);
	}


	public WBB () throws java.lang.Throwable
	{
		super ();
		if (getClass () == WBB.class)
			mono.android.TypeManager.Activate ("A.WBB, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public WBB (app.ui.VP vp) throws java.lang.Throwable
	{
		super ();
		// Activate takes the managed parameter type list and the values: here VP's type name with
		// vp, against an empty list and array for the plain constructor. A subclass skips this and
		// activates itself.
		if (getClass () == WBB.class)
			mono.android.TypeManager.Activate ("A.WBB, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "A.VP, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", this, new java.lang.Object[] { vp });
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
		if (refList != null)
			refList.clear ();
	}
}
