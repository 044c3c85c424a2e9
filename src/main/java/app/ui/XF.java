/*
 * Extends VF_1 without registering any methods, so onCreateView, onDestroyView and onDestroy all
 * reach VF_1's native bindings; the constructor activates the peer under this class's name.
 */
package app.ui;

public class XF
	extends app.ui.VF_1
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("A.XF, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", XF.class, __md_methods);
	}


	public XF () throws java.lang.Throwable
	{
		super ();
		// VF_1's constructor skips its own activation here, since getClass() is XF.
		if (getClass () == XF.class)
			mono.android.TypeManager.Activate ("A.XF, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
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
