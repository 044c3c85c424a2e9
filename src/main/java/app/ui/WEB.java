/*
 * Registers a TP_1 subclass with an empty method list; Java callers get TP_1's behaviour, and
 * construction activates the managed peer under this class's name.
 */
package app.ui;

public class WEB
	extends app.ui.TP_1
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("A.WEB, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", WEB.class, __md_methods);
	}


	public WEB () throws java.lang.Throwable
	{
		super ();
		if (getClass () == WEB.class)
			mono.android.TypeManager.Activate ("A.WEB, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Keeps each object the peer adds strongly reachable from this instance until cleared.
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
