/*
 * Registers a plain Java class with no native bindings and two ways to activate its managed peer:
 * with no arguments, or with a VP passed on to the managed constructor.
 */
package app.ui;

public class VO_1
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("A.VO`1, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", VO_1.class, __md_methods);
	}


	public VO_1 () throws java.lang.Throwable
	{
		super ();
		if (getClass () == VO_1.class)
			mono.android.TypeManager.Activate ("A.VO`1, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public VO_1 (app.ui.VP vp) throws java.lang.Throwable
	{
		super ();
		// The second argument names the managed parameter types in order, here only VP, and the
		// array carries the matching values; the no-argument constructor passes an empty name and
		// an empty array.
		if (getClass () == VO_1.class)
			mono.android.TypeManager.Activate ("A.VO`1, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "A.VP, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", this, new java.lang.Object[] { vp });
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
