/*
 * Java peer activity whose managed name has `3 where the Java name has _3. The static block
 * registers it with no forwarded methods.
 */
package app.ui;

/**
 * Java peer of a managed activity; the managed side overrides nothing here.
 */
public class YM_3
	extends android.app.Activity
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("A.YM`3, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", YM_3.class, __md_methods);
	}


	public YM_3 () throws java.lang.Throwable
	{
		super ();
		// Subclasses skip this call, so they can activate their own managed type instead.
		if (getClass () == YM_3.class)
			mono.android.TypeManager.Activate ("A.YM`3, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}

	java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is made lazily on the first add.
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
