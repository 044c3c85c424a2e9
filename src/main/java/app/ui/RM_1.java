/*
 * Java peer activity whose managed name has `1 where the Java name has _1. Loading the class
 * registers it, and constructing an instance activates it.
 */
package app.ui;

/**
 * Java peer of a managed activity; the managed side overrides nothing here.
 */
public class RM_1
	extends android.app.Activity
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("A.RM`1, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", RM_1.class, __md_methods);
	}


	public RM_1 () throws java.lang.Throwable
	{
		super ();
		// Only an exact RM_1 activates here, with an empty signature and no arguments.
		if (getClass () == RM_1.class)
			mono.android.TypeManager.Activate ("A.RM`1, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}

	java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is made lazily, so a peer that is never given a reference holds no list.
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
