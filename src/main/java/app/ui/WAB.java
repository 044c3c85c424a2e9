/*
 * Registers a YM_3 subclass without native bindings, so it adds no Java behaviour of its own
 * beyond activating its managed peer and holding the references that peer adds.
 */
package app.ui;

public class WAB
	extends app.ui.YM_3
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("A.WAB, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", WAB.class, __md_methods);
	}


	public WAB () throws java.lang.Throwable
	{
		super ();
		// Compares exact classes so a subclass does not activate twice.
		if (getClass () == WAB.class)
			mono.android.TypeManager.Activate ("A.WAB, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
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
