/*
 * Registers a GG subclass with no native bindings; its Java behaviour is GG's, and the constructor
 * only activates the managed peer.
 */
package app.ui;

public class VY
	extends app.ui.GG
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("A.VY, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", VY.class, __md_methods);
	}


	public VY () throws java.lang.Throwable
	{
		super ();
		// Skipped when a subclass is being built, leaving activation to that subclass's
		// constructor.
		if (getClass () == VY.class)
			mono.android.TypeManager.Activate ("A.VY, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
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
		// Leaves the list in place, emptied, for later adds.
		if (refList != null)
			refList.clear ();
	}
}
