/*
 * Java peer fragment registered with the mono.android runtime when the class loads. An instance
 * built as exactly UF activates its managed type with an empty signature.
 */
package app.ui;

/**
 * Java peer of a managed fragment; the managed side overrides nothing here.
 */
public class UF
	extends android.app.Fragment
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("A.UF, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", UF.class, __md_methods);
	}


	public UF () throws java.lang.Throwable
	{
		super ();
		if (getClass () == UF.class)
			mono.android.TypeManager.Activate ("A.UF, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}

	java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Objects added here stay reachable from this peer until monodroidClearReferences empties
		// the list.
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
