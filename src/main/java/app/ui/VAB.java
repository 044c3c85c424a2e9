/*
 * Registers a subclass of OP_1 with no native bindings, so Java calls fall through to OP_1; the
 * constructor then activates the managed peer under this type's name.
 */
package app.ui;

public class VAB
	extends app.ui.OP_1
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("A.VAB, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", VAB.class, __md_methods);
	}


	public VAB () throws java.lang.Throwable
	{
		super ();
		if (getClass () == VAB.class)
			mono.android.TypeManager.Activate ("A.VAB, Appmachine, Version=1.2014.1014.1504, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Created on the first add; clearing before that does nothing, and duplicates are kept.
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
