/*
 * Java peer object for the mono.android runtime. Loading registers the managed type without
 * methods, and construction activates it once for each exact VP instance.
 */
package app.ui;

/**
 * Java peer of a managed type; the managed side overrides nothing here.
 */
public class VP
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("A.VP, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", VP.class, __md_methods);
	}


	public VP () throws java.lang.Throwable
	{
		super ();
		if (getClass () == VP.class)
			mono.android.TypeManager.Activate ("A.VP, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}

	java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list appears on the first add, so a clear before any add does nothing.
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
