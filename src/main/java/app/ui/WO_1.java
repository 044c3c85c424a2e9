/*
 * Extends VO_1 with no native bindings of its own, keeping both constructor shapes so its managed
 * peer can be activated with or without a VP.
 */
package app.ui;

public class WO_1
	extends app.ui.VO_1
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("A.WO`1, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", WO_1.class, __md_methods);
	}


	public WO_1 () throws java.lang.Throwable
	{
		super ();
		if (getClass () == WO_1.class)
			mono.android.TypeManager.Activate ("A.WO`1, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public WO_1 (app.ui.VP vp) throws java.lang.Throwable
	{
		// Calls VO_1's no-argument constructor rather than passing vp; VO_1 skips activation
		// because getClass() is WO_1, so vp reaches the peer only through the call below.
		super ();
		if (getClass () == WO_1.class)
			mono.android.TypeManager.Activate ("A.WO`1, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "A.VP, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", this, new java.lang.Object[] { vp });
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
